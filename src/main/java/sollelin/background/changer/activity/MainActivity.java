/*
 * Offers two buttons: one asks any app that answers ACTION_GET_CONTENT for an image, and the other
 * opens the saved-pictures grid. The URI of a picked image becomes the data of the intent that
 * starts EditActivity, so nothing else carries the photo between the two screens.
 */
package sollelin.background.changer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import sollelin.background.changer.R;

/**
 * The launcher: pick a photo to edit, or browse the saved pictures.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code that lets onActivityResult recognise the answer to its own pick.
     */
    private static final int PICK_PHOTO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btn_pickphoto).setOnClickListener(this);
        findViewById(R.id.btn_creations).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pickphoto:
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                startActivityForResult(pick, PICK_PHOTO);
                break;
            case R.id.btn_creations:
                startActivity(new Intent(this, CreationActivity.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // EditActivity reads the photo from its intent's data.
        if (requestCode == PICK_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // Reached only with an OK result that carries a URI, so a cancelled or empty pick
            // starts nothing and the launcher stays on screen.
            Intent edit = new Intent(this, EditActivity.class);
            edit.setData(data.getData());
            startActivity(edit);
        }
    }
}
