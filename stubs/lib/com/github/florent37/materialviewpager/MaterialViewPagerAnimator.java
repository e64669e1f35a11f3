// Stand-in for MaterialViewPager's com.github.florent37.materialviewpager.MaterialViewPagerAnimator; its header does
// not move with scrolling, so onMaterialScrolled has nothing to do.
package com.github.florent37.materialviewpager;

public class MaterialViewPagerAnimator {
    public void onMaterialScrolled(Object source, float yOffset) {}
}
