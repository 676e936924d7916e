/*
 * Loads the shop's membership plans for the linked BuyNowActivity and puts their titles into its
 * membership spinner. The task must be linked with link(BuyNowActivity) before it runs, because
 * every callback works through that fragment. The background step fills the fragment's plans list
 * and counts the entries in size. Only after that does onPostExecute read both to build the
 * adapter and close the dialog.
 */
package fentara.me.vpnip.asyncs;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

import fentara.me.vpnip.MyAsync;
import fentara.me.vpnip.activitys.MyActivity;
import fentara.me.vpnip.activitys.RegisterActivity;
import fentara.me.vpnip.activitys.SignIn;
import fentara.me.vpnip.activitys.testMain;
import fentara.me.vpnip.fragments.BuyNowActivity;
import fentara.me.vpnip.fragments.PaymentsActivity;
import fentara.me.vpnip.fragments.ProfileActivity;
import fentara.me.vpnip.fragments.SelectCountry;
import fentara.me.vpnip.fragments.SliderFragment;
import fentara.me.vpnip.items.Plans;

public class GetMembershipPlans extends AsyncTask<String, Void, Void> implements MyAsync {
    /**
     * Set only by link(BuyNowActivity) and cleared by unLink(). onPreExecute, doInBackground and
     * onPostExecute all use it.
     */
    BuyNowActivity activity;
    String linkGetMembershipPlans = "https://api.vpnprovider.example/v1/API_KEY_PLACEHOLDER/query/shopoptions/true.json";
    /**
     * Goes up by one for each plan added to activity.plans, so it always equals that list's length
     * when onPostExecute sizes the titles array.
     */
    int size = 0;

    @Override
    public void link(SelectCountry act) {

    }

    @Override
    public void link(RegisterActivity a) {

    }

    @Override
    public void link(PaymentsActivity a) {

    }

    @Override
    public void link(SliderFragment slider) {

    }

    @Override
    public void link(MyActivity myActivity) {

    }

    @Override
    public void link(testMain myActivity) {

    }

    @Override
    public void link(BuyNowActivity a) {
        activity=a;
    }

    @Override
    public void link(ProfileActivity profileActivity) {

    }

    @Override
    public void link(SignIn signIn) {

    }

    @Override
    public void unLink() {
        activity = null;
    }

    @Override
    public String getAsynk() {
        return null;
    }



    @Override
    protected void onPreExecute() {

       activity.showDialog();

    }


    @Override
    protected Void doInBackground(String... args) {
        try {
            // The list is replaced before the request. If parsing stops partway, the spinner shows
            // only the plans added before the exception.
            activity.plans = new ArrayList<Plans>();
            DefaultHttpClient hc = new DefaultHttpClient();
            ResponseHandler res = new BasicResponseHandler();

            HttpGet getMethod = new HttpGet(linkGetMembershipPlans);

            String response = (String) hc.execute(getMethod, res);
            JSONObject json = new JSONObject(response);
            // The "data" value is read as text and parsed again as an object whose keys are plan
            // ids plus a "status" entry.
            String data = json.getString("data").toString();
            JSONObject plansJson = new JSONObject(data);
            Iterator<?> keys = plansJson.keys();

            while( keys.hasNext() ) {
                String tempKey = keys.next().toString();
                // Every key except "status" must hold an object with idvpn, term, title, amount
                // and term_c. A missing field throws and ends the loop.
                if(!tempKey.equals("status")) {
                    JSONObject jsonTemp = new JSONObject((plansJson.getString(tempKey).toString()));
                    int idvpn = jsonTemp.getInt("idvpn");
                    int term = jsonTemp.getInt("term");
                    String title = jsonTemp.getString("title").toString();
                    String amount = jsonTemp.getString("amount").toString();
                    String term_c = jsonTemp.getString("term_c").toString();
                    Plans tempPlan = new Plans(idvpn, term, title, amount, term_c);

                    activity.plans.add(tempPlan);
                    size++;
                }
            }

        } catch (Exception e) {
            Log.e("TAG", "GetGeoLocation doInBackground="+e.getStackTrace()+" "+e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // With three parsed plans, size is 3 and titlesArray[0..2] holds the titles in list order,
        // so spinner position i matches activity.plans.get(i).
        String [] titlesArray = new String[size];
        for (int i=0;i<(size);i++){
           titlesArray[i]= activity.plans.get(i).getTitle();
        }
       // The fragment's host activity is the adapter's context. Each row and the dropdown use the
       // platform's simple spinner layouts.
       SpinnerAdapter spinneradapter = new ArrayAdapter<String>(activity.getActivity(), android.R.layout.simple_spinner_item,titlesArray);
        ((ArrayAdapter) spinneradapter).setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        activity.spnMembership.setAdapter(spinneradapter);
        activity.hideDialog();
        // The fragment's task reference is cleared here, after the spinner is filled. onCancelled
        // does not clear it.
        activity.myAsync=null;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
