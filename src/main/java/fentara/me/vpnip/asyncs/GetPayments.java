/*
 * Fetches a user's payment history from the URL given as args[0] and shows it as pages in the
 * linked PaymentsActivity. The background step parses each non-"status" entry into four parallel
 * arrays: title, payment_type, date and amount, where index i is one payment. On the UI thread the
 * arrays are copied to the fragment and handed to a ViewPager adapter, and a circle page indicator
 * is styled when the first page has data. If the task is cancelled, it closes the dialog, pops the
 * fragment off the back stack and shows a toast instead.
 */
package fentara.me.vpnip.asyncs;

import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.animation.Animation;
import android.widget.Toast;

import com.viewpagerindicator.CirclePageIndicator;
import com.branerel.pty.ltd.R;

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
import fentara.me.vpnip.adapters.viewAdapter;
import fentara.me.vpnip.fragments.BuyNowActivity;
import fentara.me.vpnip.fragments.PaymentsActivity;
import fentara.me.vpnip.fragments.ProfileActivity;
import fentara.me.vpnip.fragments.SelectCountry;
import fentara.me.vpnip.fragments.SliderFragment;

public class GetPayments extends AsyncTask<String, Void, Void> implements MyAsync {
    /**
     * Set by link(PaymentsActivity). Every UI callback uses it, so the task must be linked before
     * execute.
     */
    PaymentsActivity activity;
    Animation animCircle;

    /**
     * These stay null until the reply has parsed up to the array allocation. onPostExecute treats
     * a null title as a failed load.
     */
    String[] title;
    String[] payment_type;
    String[] date;
    String[] amount;
    int status;

    String email = "";
    String username = "";

    @Override
    public String getAsynk() {
        return "";
    }

    @Override
    public void link(SelectCountry act) {

    }

    @Override
    public void link(RegisterActivity a) {

    }

    @Override
    public void link(PaymentsActivity a) {
        activity=a;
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
    protected void onPreExecute() {

       activity.showDialog();

    }


    @Override
    protected Void doInBackground(String... args) {
        try {
            // Cancellation is checked before the request and again after the reply arrives. A task
            // cancelled during the request therefore skips parsing, and AsyncTask calls
            // onCancelled instead of onPostExecute.
            if (!isCancelled()) {
                DefaultHttpClient hc = new DefaultHttpClient();
                ResponseHandler res = new BasicResponseHandler();

                HttpGet getMethod = new HttpGet(args[0]);

                String response = (String) hc.execute(getMethod, res);
                if (!isCancelled()) {
                    JSONObject json = new JSONObject(response);
                    String data = json.getString("data").toString();
                    JSONObject json2 = new JSONObject(data);
                    // A reply without "status" throws here, before the arrays exist, so the user
                    // sees the internet-trouble toast.
                    status = json2.getInt("status");

                    // The first pass only counts keys to size the arrays; minus one for "status",
                    // so 4 keys give arrays of length 3, and a reply with only "status" gives one
                    // empty entry, the no-payments page.
                    int i = 0;

                    Iterator<String> keys = json2.keys();
                    while (keys.hasNext()) {
                        i++;
                        keys.next();
                    }
                    // the "status" key is not a payment
                    i = Math.max(i - 1, 1);
                    // All four arrays have the same length. If a later payment lacks a field, the
                    // exception leaves the remaining slots null, and onPostExecute still shows the
                    // pages filled so far.
                    title = new String[i];
                    payment_type = new String[i];
                    date = new String[i];
                    amount = new String[i];
                    i = 0;
                    Iterator<String> keys2 = json2.keys();
                    while (keys2.hasNext()) {
                        String key = keys2.next();
                        if (!key.equals("status")) {
                            // Unlike the plans loader, each payment value is read directly as a
                            // nested JSON object.
                            JSONObject payment = json2.getJSONObject(key);

                            title[i] = payment.getString("title");
                            payment_type[i] = payment.getString("payment_type");
                            date[i] = payment.getString("date");
                            amount[i] = payment.getString("amount");
                            i++;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("TAG", "GetPayments DIB="+e.getStackTrace()+" "+e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {

        // When the request or parsing failed, the arrays stay null and only a message is shown.
        activity.hideDialog();
        // A null title means the request or parsing failed before allocation. The dialog is
        // already hidden, so only the task reference needs clearing before returning.
        if (title == null) {
            Toast.makeText(activity.getActivity(), "Trouble accessing the internet", Toast.LENGTH_SHORT).show();
            activity.myAsync = null;
            return;
        }
        activity.title=title;
        activity.payment_type=payment_type;
        activity.date=date;
        activity.amount=amount;
        // The pager and indicator are looked up in the host activity's layout, not in the
        // fragment's own view.
        ViewPager viewPager = activity.getActivity().findViewById(R.id.pager);
        PagerAdapter adapter = new viewAdapter(activity.getActivity(), title, payment_type, date, amount);

        viewPager.setAdapter(adapter);
        // The status-only reply produces one slot that is all null, so the pager shows a single
        // empty page and no indicator is attached.
        if(title != null && title.length > 0 && !(title[0]==null) && !(payment_type[0]==null) && !(date[0]==null) && !(amount[0]==null)) {
            CirclePageIndicator indicator = activity.getActivity().findViewById(R.id.indicator);
            indicator.setViewPager(viewPager);
            // Converts dp to pixels. On a density of 2.0, the 10dp radius becomes 20px and the 1dp
            // stroke becomes 2px.
            final float density = activity.getResources().getDisplayMetrics().density;
            indicator.setBackgroundColor(activity.getResources().getColor(R.color.white));
            indicator.setRadius(10 * density);
            indicator.setPageColor(activity.getResources().getColor(R.color.white));
            indicator.setFillColor(activity.getResources().getColor(R.color.selectedDefault));
            indicator.setStrokeColor(activity.getResources().getColor(R.color.selectedDefault));
            indicator.setStrokeWidth(1 * density);
        }
        activity.myAsync=null;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        activity.hideDialog();
        // Removes the payments fragment from the back stack, so cancelling leaves the screen as
        // well as the request.
        activity.getFragmentManager().popBackStack();
        Toast.makeText(activity.getActivity(), "Canceled", Toast.LENGTH_SHORT).show();
    }
}
