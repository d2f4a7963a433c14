package com.jalsano.app.presenter;

import android.content.Context;

import com.jalsano.app.interfaces.IModelResponse;
import com.jalsano.app.interfaces.IVoucher;
import com.jalsano.app.models.VoucherModel;
import com.jalsano.app.mvpmodels.Voucher;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 代金券总控: loads the user's vouchers once and splits them into usable ones (not bound to a
 * trade, not expired) and used or expired ones, then hands the chosen list to the view.
 */
public class VoucherPresenter {

    private IVoucher mView;
    private VoucherModel mVoucherModel = new VoucherModel();
    private ArrayList<Voucher> mvVouchers = new ArrayList<>();  // 可用
    private ArrayList<Voucher> mevVouchers = new ArrayList<>(); // 已用

    public VoucherPresenter(IVoucher view, Context context) {
        mView = view;
    }

    /**
     * Loads all vouchers and shows the usable tab.
     */
    public void getVoucher() {
        mVoucherModel.getVouchers(new IModelResponse<Voucher>() {
            @Override
            public void onSuccess(Voucher model, ArrayList<Voucher> list) {
                // New lists on every load, so a reload after addVoucher doesn't list the same
                // vouchers twice.
                mvVouchers = new ArrayList<>();
                mevVouchers = new ArrayList<>();
                for (Voucher voucher : list) {
                    // A voucher bound to a trade has been used; one past its event's end has expired.
                    Date end = voucher.getEvent().getdate();
                    // A voucher whose event has no end date goes to the used list. "Now" is read
                    // from the device clock.
                    if (voucher.getTrade_id() == null && end != null && end.after(new Date())) {
                        mvVouchers.add(voucher);
                    } else {
                        mevVouchers.add(voucher);
                    }
                }
                mView.hideLoding();
                // Every load ends on the usable tab, whichever tab was showing before.
                showmvVoucher();
            }

            @Override
            public void onError(String msg) {
                mView.hideLoding();
                mView.showTost("网络错误");
            }
        });
    }

    public void showmvVoucher() {
        mView.setmvVoucher(mvVouchers);
        // The empty state always follows the list just handed to the view.
        showEmptyIf(mvVouchers);
    }

    public void showmevVoucher() {
        mView.setmevVoucher(mevVouchers);
        showEmptyIf(mevVouchers);
    }

    private void showEmptyIf(ArrayList<Voucher> vouchers) {
        if (vouchers.isEmpty()) {
            mView.showEmpty();
        } else {
            mView.hideEmpty();
        }
    }

    /**
     * 添加代金券: redeems a code, then reloads the list.
     *
     * @param code 兑换码
     */
    public void addVoucher(String code) {
        Map<String, String> params = new HashMap<>();
        params.put("voucher[code]", code);
        mVoucherModel.addVoucher(params, new IModelResponse<Voucher>() {
            @Override
            public void onSuccess(Voucher model, ArrayList<Voucher> list) {
                mView.showTost("添加成功");
                // This path leaves hiding the loading view to getVoucher's callbacks.
                getVoucher();
            }

            @Override
            public void onError(String msg) {
                mView.hideLoding();
                mView.showTost("添加代金券失败");
            }
        });
    }
}
