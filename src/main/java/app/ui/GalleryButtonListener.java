package app.ui;

import android.content.Intent;
import android.view.View;

import com.solmetec.dice.MissingProfilePhotoActivity;

/**
 * The chooser's "Gallery" button: closes the chooser and opens the system image picker.
 */
public class GalleryButtonListener implements View.OnClickListener {
    public final MissingProfilePhotoActivity activity;

    public GalleryButtonListener(MissingProfilePhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MissingProfilePhotoActivity.getChooserDialog(this.activity).dismiss();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // The picked image comes back to the activity under request code 105.
        this.activity.startActivityForResult(intent, 105);
    }
}
