/*
 * Screen describing the premium version; its purchase button returns RESULT_OK with
 * do_i_purchase_app set to true and closes, so the calling activity can act on that result.
 */
package com.brarilia.apps.thecallfaker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;


public class PremiumDescActivity extends Activity{

    Button purchaseButton;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium_desc);

        purchaseButton=(Button)findViewById(R.id.action_get_premium_app);

        purchaseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                Intent i = new Intent();

                i.putExtra("do_i_purchase_app", true);

                setResult(RESULT_OK, i);

                finish();
            }

        });
    }

}
