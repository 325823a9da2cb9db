// Stand-in for simple-crop-image-lib (eu.janmuller.android.simplecropimage.CropImage): an activity that crops the
// picture at "image-path" to the centred aspectX:aspectY area, scales it to outputX x outputY, shows it, and on
// Save returns it as the "data" extra (return-data) or writes it to the "output" Uri.
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.OutputStream;

public class CropImage extends Activity {

    public static final String IMAGE_PATH = "image-path";
    public static final String SCALE = "scale";
    public static final String ASPECT_X = "aspectX";
    public static final String ASPECT_Y = "aspectY";
    public static final String OUTPUT_X = "outputX";
    public static final String OUTPUT_Y = "outputY";
    public static final String RETURN_DATA = "return-data";
    public static final String RETURN_DATA_AS_BITMAP = "data";

    private Bitmap mCropped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String path = intent.getStringExtra(IMAGE_PATH);
        Bitmap source = path == null ? null : BitmapFactory.decodeFile(path);
        if (source == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // The area is fixed. There is no box for the user to move or resize, which the library's
        // cropping view offers.
        mCropped = crop(source, intent.getIntExtra(ASPECT_X, 0), intent.getIntExtra(ASPECT_Y, 0),
                intent.getIntExtra(OUTPUT_X, 0), intent.getIntExtra(OUTPUT_Y, 0),
                intent.getBooleanExtra(SCALE, true));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(this);
        image.setImageBitmap(mCropped);
        root.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout buttons = new LinearLayout(this);
        buttons.setGravity(Gravity.CENTER);
        Button discard = new Button(this);
        discard.setText(android.R.string.cancel);
        discard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        Button save = new Button(this);
        save.setText(android.R.string.ok);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveClicked();
            }
        });
        buttons.addView(discard);
        buttons.addView(save);
        root.addView(buttons);
        setContentView(root);
    }

    /** The centred area of the given aspect, scaled to the output size when one is given. */
    private static Bitmap crop(Bitmap source, int aspectX, int aspectY, int outputX, int outputY, boolean scale) {
        int width = source.getWidth();
        int height = source.getHeight();
        int cropWidth = width;
        int cropHeight = height;
        if (aspectX > 0 && aspectY > 0) {
            if (width * aspectY > height * aspectX) {
                cropWidth = height * aspectX / aspectY;
            } else {
                cropHeight = width * aspectY / aspectX;
            }
        }
        Bitmap cropped = Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2,
                Math.max(1, cropWidth), Math.max(1, cropHeight));
        if (scale && outputX > 0 && outputY > 0) {
            cropped = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
        }
        return cropped;
    }

    private void onSaveClicked() {
        Intent intent = getIntent();
        Intent result = new Intent();
        if (intent.getBooleanExtra(RETURN_DATA, false)) {
            result.putExtra(RETURN_DATA_AS_BITMAP, mCropped);
        } else {
            Uri output = intent.getParcelableExtra("output");
            if (output != null) {
                try {
                    OutputStream out = getContentResolver().openOutputStream(output);
                    mCropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.close();
                } catch (Exception e) {
                    setResult(RESULT_CANCELED);
                    finish();
                    return;
                }
                result.setData(output);
            }
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
