/*
 * Screen that takes a ticket number and opens FoundResultActivity with it, refusing an empty entry
 * with a toast. The typed text is passed unchanged under the "textsearch" extra, and the back area
 * simply finishes the screen.
 */
package ir.velbelix.ticketsupport.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import ir.velbelix.ticketsupport.R;

public class SearchActivity extends AppCompatActivity {

    EditText ticketNumberEditText;
    Button searchButton;

    FrameLayout backToolbarLayout;
    SharedPreferences userPreferences;


    /**
     * Returns false only for an exact empty string; whitespace such as " " passes the check and is
     * searched.
     */
    public boolean checkSearchEditeText(String s) {
        if (s.equals("")) return false;
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        userPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        ticketNumberEditText = (EditText) findViewById(R.id.editTextTicketNumberActivitySearch);
        backToolbarLayout = (FrameLayout) findViewById(R.id.fl_BackToolbarActivitySearch);


        backToolbarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchActivity.this.finish();
            }
        });
        searchButton = (Button) findViewById(R.id.buttonSearchActivitySearch);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkSearchEditeText(ticketNumberEditText.getText().toString())) {
                    Intent intent = new Intent(SearchActivity.this, FoundResultActivity.class);
                    // Passes the raw, untrimmed text under the "textsearch" key.
                    intent.putExtra("textsearch",ticketNumberEditText.getText().toString());
                    startActivity(intent);
                    return;
                } else  {
                    Toast.makeText(SearchActivity.this, "لطفا شماره تیکت مورد جستجو را وارد نمایید", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

}
