/*
 * Displays the top-ten instructions layout; onCreate only sets the content view and keeps no
 * state.
 */
package it.mirotro.android.incontrigratis;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class InstructionTopTenActivity extends AppCompatActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instruction_top_ten);
       }

}
