// Stand-in for the vendor framework class vivo.contentcatcher.TtsParameter (not served): the parameters of
// a text-to-speech catch request sent to the content catcher service.
package vivo.contentcatcher;

import android.os.Parcel;
import android.os.Parcelable;

public class TtsParameter implements Parcelable {
    private int ttsAction;
    private int ttsClickX;
    private int ttsClickY;
    private int ttsContentType;
    private int ttsReadType;
    private int ttsScrollDistance;

    public TtsParameter() {
    }

    public void setTtsAction(int ttsAction) {
        this.ttsAction = ttsAction;
    }

    public void setTtsClickX(int ttsClickX) {
        this.ttsClickX = ttsClickX;
    }

    public void setTtsClickY(int ttsClickY) {
        this.ttsClickY = ttsClickY;
    }

    public void setTtsContentType(int ttsContentType) {
        this.ttsContentType = ttsContentType;
    }

    public void setTtsReadType(int ttsReadType) {
        this.ttsReadType = ttsReadType;
    }

    public void setTtsScrollDistance(int ttsScrollDistance) {
        this.ttsScrollDistance = ttsScrollDistance;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ttsAction);
        dest.writeInt(ttsClickX);
        dest.writeInt(ttsClickY);
        dest.writeInt(ttsContentType);
        dest.writeInt(ttsReadType);
        dest.writeInt(ttsScrollDistance);
    }
}
