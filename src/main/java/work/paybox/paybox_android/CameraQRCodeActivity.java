/*
 * Hosts the camera screen: on first creation at API level 21 or higher, it places a new
 * Camera2BasicFragment into the container view. When the activity is recreated with saved state,
 * no transaction is made, because the fragment manager restores the fragment itself.
 */
package work.paybox.paybox_android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class CameraQRCodeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_qrcode);
        String title,menu;
        Intent i;
        if (null == savedInstanceState) {
            if (android.os.Build.VERSION.SDK_INT >= 21) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, Camera2BasicFragment.newInstance())
                        .commit();
            } else {
                i = getIntent();
                title = i.getStringExtra("title");
                menu = i.getStringExtra("menu");
            }
        }

    }


}
