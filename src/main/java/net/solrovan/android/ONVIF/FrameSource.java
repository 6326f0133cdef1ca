/*
 * Abstract base for a Runnable frame source whose subclasses supply grabFrame; it keeps display
 * targets, credentials and connection state, and applies a shared rotation to bitmaps. Status text
 * is logged and, unless stopFlag is set, shown on the UI thread through an ErrorDisplayTask.
 */
package net.solrovan.android.ONVIF;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.solrovan.android.BooleanFlag;
import net.solrovan.android.utility;

public abstract class FrameSource implements Runnable
{
    public int width;
    public int height;
    public Boolean connected;
    public boolean running;
    protected int frameWidth;
    protected int frameHeight;

    public Bitmap frame;
    String url;
    String userName;
    String password;
    ImageView imageView;
    ViewGroup container;
    BooleanFlag gettingCameraInfo;
    BooleanFlag settingsShowing;
    BooleanFlag stopFlag;
    public Activity activity;
    public float frameRate;
    public float dataRateMbps;
    float rotation;
    Matrix rotationMatrix;


    public FrameSource()
    {
        running = false;
        frame = null;
        imageView = null;
        this.width = 0;
        this.height = 0;
        connected = null;
        rotation = 0;
        rotationMatrix = new Matrix();

    }

    public float getRotation() {
        return rotation;
    }

    /**
     * Pivots on integer halves of width and height, so 641 by 480 turns about (320, 240); a later
     * size change keeps the old pivot until the next rotate.
     */
    void updateMatrix(){
        rotationMatrix = new Matrix();
        rotationMatrix.postRotate(rotation, width/2, height/2);
    }

    public void rotate(float degree){
        // Angles add up without wrapping: four rotations of 90 leave 360.
        rotation = rotation + degree;
        updateMatrix();
    }

    Bitmap rotateBitmap(Bitmap sourceBitmap){
        // Within one degree either way the source bitmap itself is returned; 360 still rotates,
        // since the total is not wrapped.
        if(Math.abs(rotation)>1) {
            return Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), rotationMatrix, true);
        }else {
            return sourceBitmap;
        }
    }

    public abstract Bitmap grabFrame();
    protected void showStatus(String status)
    {
        if (!status.isEmpty())
            utility.logWithTag("RTSP",status);
        utility.log(status);
        // The constructor never sets stopFlag or activity, so both must be assigned before the
        // first status is shown.
        if (!stopFlag.value)
        {
            activity.runOnUiThread(new ErrorDisplayTask(this, status));
        }
    }
}
