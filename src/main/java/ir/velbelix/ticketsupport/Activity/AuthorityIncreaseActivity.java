/*
 * Shows the site name and a zero total, then shows a loading dialog while WebApiClient fetches
 * modules and banks in one call. When the reply arrives, the dialog is dismissed, the modules fill
 * the RecyclerView and the banks are kept for the bank sheet. Each check or uncheck of a module
 * moves the running total by that module's amount and redraws it.
 */
package ir.velbelix.ticketsupport.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.roger.catloadinglibrary.CatLoadingView;

import ir.velbelix.ticketsupport.BottomSheet.ChooseBankBottomSheet;
import ir.velbelix.ticketsupport.Model.Bank;
import ir.velbelix.ticketsupport.Model.Madule;
import ir.velbelix.ticketsupport.Network.WebApiClient;
import ir.velbelix.ticketsupport.R;
import ir.velbelix.ticketsupport.RecyclerView.RecyclerViewAdapterSoftwareChoose;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Credit increase for the site in the "domainname" extra: the checked modules' costs are added up
 * and a bank is chosen. No payment is made from here.
 */
public class AuthorityIncreaseActivity extends AppCompatActivity {

    private TextView domainNameText, totalPriceText;
    private RecyclerView recyclerView;
    private RelativeLayout chooseBankLayout;
    /**
     * Written by ChooseBankBottomSheet with the chosen bank's name.
     */
    public TextView tv_ChooseBankAuthorityActivity;
    /**
     * Empty until the fetch returns, so a bank sheet opened before then is given this empty list.
     * The field is replaced rather than filled, so a sheet that was already built keeps the list
     * it was given.
     */
    private List<Bank> banks = new ArrayList<>();
    /**
     * Running sum of the checked modules' amounts. It starts at 0 and is always shown formatted
     * with the toman suffix.
     */
    private int totalPrice = 0;
    CatLoadingView loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authority_increase);

        domainNameText = (TextView) findViewById(R.id.textViewDomainNameActivityAuthorityIncrease);
        domainNameText.setText(getIntent().getStringExtra("domainname"));
        totalPriceText = (TextView) findViewById(R.id.textViewTotalPriceActivityAuthorityIncrease);
        totalPriceText.setText(sepratePrice(totalPrice) + " تومان");
        tv_ChooseBankAuthorityActivity = (TextView) findViewById(R.id.tv_ChooseBankAuthorityActivity);

        recyclerView = (RecyclerView) findViewById(R.id.rv_softwareChooseActivityAuthorityIncrease);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        chooseBankLayout = (RelativeLayout) findViewById(R.id.rl_chooseBankActivityAuthorityIncrease);
        chooseBankLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseBankBottomSheet sheet = new ChooseBankBottomSheet(banks);
                sheet.show(getSupportFragmentManager(), sheet.getTag());
            }
        });

        loadingView = new CatLoadingView();
        loadingView.show(getSupportFragmentManager(), "");
        new WebApiClient(getApplicationContext()).getMaduleAndBankList(new WebApiClient.ResultBankAndMaduleList() {
            @Override
            public void onStatusReceived_(List<Madule> moduleList, List<Bank> bankList) {
                loadingView.dismiss();
                banks = bankList;
                recyclerView.setAdapter(new RecyclerViewAdapterSoftwareChoose(moduleList, new RecyclerViewAdapterSoftwareChoose.softwareChooseViewHolder.OnSoftwareChooseItemClick() {
                    @Override
                    public void onSoftwareChecked(int amount, Boolean status, int value) {
                        // Checking adds the amount and unchecking subtracts it: checking 50000 and
                        // then 20000 gives 70,000, and unchecking 50000 afterwards gives 20,000.
                        totalPrice += status ? amount : -amount;
                        totalPriceText.setText(sepratePrice(totalPrice) + " تومان");
                    }
                }));
            }
        });
    }

    /**
     * The pattern's last group has three digits, so digits are grouped in threes: 1234567 becomes
     * 1,234,567. The separator and the digits follow the default locale, because
     * DecimalFormat(String) uses that locale's symbols.
     */
    public String sepratePrice(int price) {
        DecimalFormat formatter = new DecimalFormat("#,###,###");
        return formatter.format(price);
    }
}
