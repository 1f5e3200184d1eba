/*
 * Forwards to whichever of HomeActivity, PhotoActivity and PlayerActivity reports itself active,
 * checked in that order. When none is active it opens SplashActivity, and it always finishes
 * itself.
 */
package it.ansa.www;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class PushActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = null;
        if(HomeActivity.isActive){
            intent = new Intent(this, HomeActivity.class);
            // CLEAR_TOP with SINGLE_TOP brings back the running instance instead of stacking a new
            // one. The forwarded intent carries no extras.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        }else if(PhotoActivity.isActive){
            intent = new Intent(this, PhotoActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        }else if(PlayerActivity.isActive){
            intent = new Intent(this, PlayerActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        }else{
            intent = new Intent(this, SplashActivity.class);
        }

        startActivity(intent);
        finish();
    }

}
