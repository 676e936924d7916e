/*
 * Pages through payment records held in four parallel arrays (title, payment type, date and
 * amount), one page per index of title. When the first entry of all four arrays is null, each page
 * shows an empty state instead, with a buy button. That button opens a BuyNowActivity fragment in
 * fragment2 if a network is connected, or shows a toast otherwise. Pages are LinearLayout roots:
 * isViewFromObject and destroyItem cast the page object to LinearLayout.
 */
package fentara.me.vpnip.adapters;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.branerel.pty.ltd.R;

import fentara.me.vpnip.fragments.BuyNowActivity;

public class viewAdapter extends PagerAdapter {


    Context context;
    Activity activity;
    String[] title;
    String[] date;
    String[] payment_type;
    String[] amount;
    LayoutInflater inflater;

    /**
     * The constructor takes payment_type before date, while the fields are declared with date
     * first; callers must pass the arrays in this order.
     */
    public viewAdapter(Activity context,String[] title,String[] payment_type,String[] date,String[] amount)
    {
        this.context=context;
        this.title=title;
        this.payment_type=payment_type;
        this.date=date;
        this.amount=amount;
        this.activity=context;

    }
    @Override
    public int getCount() {

        // The other three arrays are read at the same index, so they need at least as many entries
        // as title.
        return title.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view==((LinearLayout)object);
    }
    Button btnBuy;
    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View itemView;
        // The empty state applies only when all four first entries are null; for example, title of
        // length 1 holding null, with the other arrays likewise null, gives one empty page.
        if(title[0]==null&&payment_type[0]==null&&date[0]==null&&amount[0]==null)
        {
            inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemView=inflater.inflate(R.layout.null_payments,container,false);
            btnBuy=itemView.findViewById(R.id.btnEmptyPayment);
            btnBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConnectivityManager connMgr = (ConnectivityManager)
                            activity.getSystemService(Activity.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                    if (networkInfo != null && networkInfo.isConnected()) {
                        FragmentManager fr = activity.getFragmentManager();
                        FragmentTransaction ft = fr.beginTransaction();

                        // The buy screen is opened only when the top back-stack entry is not named
                        // "buy", so repeated taps do not stack duplicate buy screens.
                        if(!activity.getFragmentManager().getBackStackEntryAt(activity.getFragmentManager().getBackStackEntryCount()-1).getName().equals("buy"))
                        {
                            BuyNowActivity buy=new BuyNowActivity();
                            ft.replace(R.id.fragment2,buy);
                            // Naming the entry "buy" is what the check above looks for on later
                            // taps.
                            ft.addToBackStack("buy");
                            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                            ft.commit();
                        }
                    } else {
                        Toast.makeText(activity,"Trouble accessing the internet",Toast.LENGTH_SHORT).show();

                    }
                }
            });

            // The page is added to the container here because the pager expects instantiateItem to
            // attach the view it returns.
            container.addView(itemView);

        }
        else {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemView = inflater.inflate(R.layout.payment, container, false);
            TextView tvDate = itemView.findViewById(R.id.tvPayDate);
            TextView tvMembership = itemView.findViewById(R.id.tvPayMembership);
            TextView tvType = itemView.findViewById(R.id.tvPayType);
            TextView tvAmount = itemView.findViewById(R.id.tvPayAmount);

            // Each text view is filled from the same index of its array, so one page shows one
            // payment record.
            tvDate.setText(date[position]);
            tvMembership.setText(title[position]);
            tvType.setText(payment_type[position]);
            tvAmount.setText(amount[position]);
            container.addView(itemView);
        }

        return itemView;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // This cast requires the page root from both payment and null_payments to be a
        // LinearLayout.
        container.removeView((LinearLayout)object);
    }
}
