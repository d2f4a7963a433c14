/*
 * Shows the account screen: nickname, member level badge, avatar and order-count badges, plus
 * links to orders, favourites, vouchers, addresses, help and settings. onViewCreated binds every
 * view and click listener, then creates a FragmentMinePresenter with this fragment as its IMine
 * view and asks it for user and order data. The presenter's results arrive through showUser and
 * showTrade, which only update views, so both rely on onViewCreated having run first. onPause
 * calls the presenter's cancel whenever the fragment leaves the screen.
 */
package com.jalsano.app.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.jalsano.app.R;
import com.jalsano.app.activities.BrandCollectActivity;
import com.jalsano.app.activities.HelpActivity;
import com.jalsano.app.activities.ManageContactActivity;
import com.jalsano.app.activities.MyOrderActivity;
import com.jalsano.app.activities.ProductCollectActivity;
import com.jalsano.app.activities.SetActivity;
import com.jalsano.app.activities.VoucherActivity;
import com.jalsano.app.base.BaseApplication;
import com.jalsano.app.helpers.ImageHelper;
import com.jalsano.app.interfaces.IMine;
import com.jalsano.app.models.User;
import com.jalsano.app.presenter.FragmentMinePresenter;
import com.jalsano.app.utils.ChangeActivity;
import com.jalsano.app.utils.Log;
import com.jalsano.app.utils.MeasureTextUtil;
import com.jalsano.app.widget.IhaveuTextView;

public class FragmentMine extends BaseFragment implements View.OnClickListener, IMine {

    /**
     * The activity is captured in onCreate and used as the Context for most order-tab navigation.
     */
    private Context mContext;

    private IhaveuTextView nickText;
    private IhaveuTextView LevelText;
    private ImageView headImage;
    private ImageView setButton;
    private RelativeLayout tradeLayout;
    private RelativeLayout unpayLayout;
    private RelativeLayout undeliverLayout;
    private RelativeLayout ungetLayout;
    private RelativeLayout finishLayout;

    private IhaveuTextView unpayText;
    private IhaveuTextView undeliverText;
    private IhaveuTextView ungetText;
    private IhaveuTextView finishText;

    private RelativeLayout productCollectLayout;
    private RelativeLayout brandCollectLayout;
    private RelativeLayout voucherLayout;
    private RelativeLayout addressLayout;
    private RelativeLayout helpLayout;

    private ImageView memberIcon;
    /**
     * A single Bundle is shared by the order-tab clicks. Each click puts a new KEY_TYPE before
     * launching, replacing the previous value.
     */
    private Bundle bundle;

    private FragmentMinePresenter fragmentMinePresenter;
    private LinearLayout levelLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setButton = (ImageView) view.findViewById(R.id.mine_set_button);
        setButton.setOnClickListener(this);
        headImage = (ImageView) view.findViewById(R.id.mine_head_img);
        nickText = (IhaveuTextView) view.findViewById(R.id.mine_nick);
        LevelText = (IhaveuTextView) view.findViewById(R.id.level_name);
        tradeLayout = (RelativeLayout) view.findViewById(R.id.mine_trade_layout);
        tradeLayout.setOnClickListener(this);
        unpayLayout = (RelativeLayout) view.findViewById(R.id.trade_unpay_layout);
        unpayLayout.setOnClickListener(this);
        undeliverLayout = (RelativeLayout) view.findViewById(R.id.trade_undeliver_layout);
        undeliverLayout.setOnClickListener(this);
        ungetLayout = (RelativeLayout) view.findViewById(R.id.trade_unget_layout);
        ungetLayout.setOnClickListener(this);
        finishLayout = (RelativeLayout) view.findViewById(R.id.trade_finish_layout);
        finishLayout.setOnClickListener(this);
        productCollectLayout = (RelativeLayout) view.findViewById(R.id.product_collect_layout);
        productCollectLayout.setOnClickListener(this);
        brandCollectLayout = (RelativeLayout) view.findViewById(R.id.brand_collect_layout);
        brandCollectLayout.setOnClickListener(this);
        voucherLayout = (RelativeLayout) view.findViewById(R.id.voucher_layout);
        voucherLayout.setOnClickListener(this);
        addressLayout = (RelativeLayout) view.findViewById(R.id.address_layout);
        addressLayout.setOnClickListener(this);
        helpLayout = (RelativeLayout) view.findViewById(R.id.help_layout);
        helpLayout.setOnClickListener(this);

        levelLayout = (LinearLayout) view.findViewById(R.id.level_layout);

        unpayText = (IhaveuTextView)view.findViewById(R.id.mine_unpay_text);
        undeliverText = (IhaveuTextView)view.findViewById(R.id.mine_undeliver_text);
        ungetText = (IhaveuTextView)view.findViewById(R.id.mine_unget_text);
        finishText = (IhaveuTextView)view.findViewById(R.id.mine_finish_text);

        memberIcon = (ImageView)view.findViewById(R.id.member_icon);

        // All views are bound before the presenter is created and asked for data, so showUser and
        // showTrade find their fields set whenever they are called. The presenter receives
        // getContext() and this fragment as its view.
        fragmentMinePresenter = new FragmentMinePresenter(getContext(),this);
        // The bundle is created here, before any click handler can run, since every order-tab case
        // writes into it.
        bundle = new Bundle();
        fragmentMinePresenter.getUser();
        fragmentMinePresenter.getData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Each tapped view's id picks the target screen. The four status rows send MyOrderActivity
        // a KEY_TYPE naming the tab to show.
        switch (v.getId()) {
            case R.id.mine_set_button:
                ChangeActivity.changeActivity(getContext(), null, SetActivity.class);
                break;
            case R.id.mine_trade_layout:
                bundle.putInt("KEY_TYPE", MyOrderActivity.TYPE_ALL);
                ChangeActivity.changeActivity(getContext(), null, MyOrderActivity.class);
                break;
            case R.id.trade_unpay_layout:
                bundle.putInt("KEY_TYPE", MyOrderActivity.TYPE_PAY);
                ChangeActivity.changeActivity(mContext, bundle, MyOrderActivity.class);
                break;
            case R.id.trade_undeliver_layout:
                bundle.putInt("KEY_TYPE", MyOrderActivity.TYPE_SEND);
                ChangeActivity.changeActivity(mContext, bundle, MyOrderActivity.class);
                break;
            case R.id.trade_unget_layout:
                bundle.putInt("KEY_TYPE", MyOrderActivity.TYPE_RECEIVE);
                ChangeActivity.changeActivity(mContext, bundle, MyOrderActivity.class);
                break;
            case R.id.trade_finish_layout:
                bundle.putInt("KEY_TYPE", MyOrderActivity.TYPE_FINISH);
                ChangeActivity.changeActivity(mContext, bundle, MyOrderActivity.class);
                break;
            case R.id.product_collect_layout:
                ChangeActivity.changeActivity(getContext(), null, ProductCollectActivity.class);
                break;
            case R.id.brand_collect_layout:
                ChangeActivity.changeActivity(getContext(), null, BrandCollectActivity.class);
                break;
            case R.id.voucher_layout:
                ChangeActivity.changeActivity(getContext(), null, VoucherActivity.class);
                break;
            case R.id.address_layout: {
                // This local Bundle hides the shared field and tells the contact screen it was
                // opened from this fragment.
                Bundle bundle = new Bundle();
                bundle.putString("KEY_FROM_WHERE", "VALUE_FROM_FRAGMENT_MINE");
                ChangeActivity.changeActivity(getContext(), bundle, ManageContactActivity.class);
            }
            break;
            case R.id.help_layout:
                ChangeActivity.changeActivity(getContext(), null, HelpActivity.class);
                break;
        }
    }

    /**
     * setBackground(Drawable) exists only from API 16, which this annotation declares for the
     * method.
     */
    @TargetApi(16)
    @Override
    public void showTrade(int pay, int audit, int receive, int complete) {

        Log.d("showTrade","pay:"+pay +"audit"+audit+"receive"+receive+"complete"+complete);
        // A zero count leaves the badge's visibility and text as they were. Each badge is handled
        // the same way: show it, write the number, then pick the background.
        if(pay!=0) {
            unpayText.setVisibility(View.VISIBLE);
            unpayText.setText(pay+"");
            // Single-digit counts swap in mine_sum_text_bg. For example, pay = 3 shows "3" on that
            // drawable, while pay = 12 shows "12" on the background set in the layout.
            if(pay<10){
                unpayText.setBackground(getResources().getDrawable(R.drawable.mine_sum_text_bg));
            }
        }
        if(audit!=0) {
            undeliverText.setVisibility(View.VISIBLE);
            undeliverText.setText(audit+"");
            if(audit<10){
                undeliverText.setBackground(getResources().getDrawable(R.drawable.mine_sum_text_bg));
            }
        }
        if(receive!=0){
            ungetText.setVisibility(View.VISIBLE);
            ungetText.setText(receive+"");
            if(receive<10){
                ungetText.setBackground(getResources().getDrawable(R.drawable.mine_sum_text_bg));
            }
        }

    }

    @Override
    public void showUser(User user) {
        // The email is shown when MeasureTextUtil accepts it. Otherwise the phone number is shown,
        // without any check.
        if (MeasureTextUtil.isValidText(user.getAccount().getEmail()))
            nickText.setText(user.getAccount().getEmail());
        else
            nickText.setText(user.getAccount().getPhone());

        // The level block appears only for a valid level name, and it is hidden otherwise. The id
        // string picks one of five icons, and an id outside "1" to "5" leaves the current icon
        // unchanged.
        if(MeasureTextUtil.isValidText(user.getAuction_user().getLevel().getName())){
            switch(user.getAuction_user().getLevel().getId()){
                case "1":
                    memberIcon.setImageResource(R.drawable.member_icon_1);
                    break;
                case "2":
                    memberIcon.setImageResource(R.drawable.member_icon_2);
                    break;
                case "3":
                    memberIcon.setImageResource(R.drawable.member_icon_3);
                    break;
                case "4":
                    memberIcon.setImageResource(R.drawable.member_icon_4);
                    break;
                case "5":
                    memberIcon.setImageResource(R.drawable.member_icon_5);
                    break;
            }
            // The level name is shown with a fixed suffix appended.
            LevelText.setText(user.getAuction_user().getLevel().getName()+"会员");
            levelLayout.setVisibility(View.VISIBLE);
        }else{
            levelLayout.setVisibility(View.GONE);
        }


        // The avatar loads only when a picture is set, using ImageHelper's URL with 480 as its
        // second argument. Volley's ImageLoader can call onResponse with a null bitmap before the
        // image arrives, which the null check skips.
        if (user.getPic() != null)
            BaseApplication.getVolleyImageLoader().get(ImageHelper.getFullImageUrl(user.getPic(), 480), new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    if (response.getBitmap() != null)
                        headImage.setImageBitmap(response.getBitmap());
                }

                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });

    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("BaseFragment","切换了Fragment");
        // cancel() runs on every pause. In this class, data is requested only from onViewCreated
        // and not again in onResume.
        fragmentMinePresenter.cancel();
    }
}
