// Stand-in for MaterialHelpTutorial's za.co.riggaroo.materialhelptutorial.TutorialItem: one tutorial page.
package za.co.riggaroo.materialhelptutorial;

import android.os.Parcel;
import android.os.Parcelable;

public class TutorialItem implements Parcelable {
    public final String title, subTitle;
    public final int backgroundColor, drawable;

    public TutorialItem(String title, String subTitle, int backgroundColor, int drawable) {
        this.title = title;
        this.subTitle = subTitle;
        this.backgroundColor = backgroundColor;
        this.drawable = drawable;
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        p.writeString(title);
        p.writeString(subTitle);
        p.writeInt(backgroundColor);
        p.writeInt(drawable);
    }

    public static final Creator<TutorialItem> CREATOR = new Creator<TutorialItem>() {
        @Override
        public TutorialItem createFromParcel(Parcel p) {
            return new TutorialItem(p.readString(), p.readString(), p.readInt(), p.readInt());
        }

        @Override
        public TutorialItem[] newArray(int n) { return new TutorialItem[n]; }
    };
}
