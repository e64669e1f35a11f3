// Stand-in for MaterialViewPager's com.github.florent37.materialviewpager.MaterialViewPagerAnimator; its header does
// not move with scrolling, so a(source, yOffset) (onMaterialScrolled, as the code calls it) has nothing to do.
package com.github.florent37.materialviewpager;

public class MaterialViewPagerAnimator {
    public void a(Object source, float yOffset) {}
}
