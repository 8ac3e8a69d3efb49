/*
 * Shows the conditions-of-use layout. Its menu items each open another screen:
 * DataRecoveryActivity, NoRegistrationActivity or RecorderActivity.
 */
package it.mirotro.android.incontrigratis;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

public class ConditionsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conditions);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_conditions, menu);
        // Returning true makes the inflated menu appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Two ids, action_sign_up and action_sign_up2, lead to the same RecorderActivity.
        // Returning true marks the item as handled, and any other id is passed to the superclass.
        switch (item.getItemId()) {
            case R.id.data_recovery:
                Intent dataRecovery = new Intent(this, DataRecoveryActivity.class);
                startActivity(dataRecovery);
                return true;
            case R.id.no_registration:
                Intent noRegistration = new Intent(this, NoRegistrationActivity.class);
                startActivity(noRegistration);
                return true;
            case R.id.action_sign_up:
                Intent newUser=new Intent(this,RecorderActivity.class);
                startActivity(newUser);
                return true;
            case R.id.action_sign_up2:
                Intent newUser2=new Intent(this,RecorderActivity.class);
                startActivity(newUser2);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
