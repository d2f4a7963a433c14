/*
 * Lists a user's saved contact addresses in a RecyclerView and works in one of two modes chosen by
 * the owning activity. In picking mode, tapping a row marks it checked, records it as the selected
 * contact and backs out of the screen. In managing mode, tapping opens an edit screen for a
 * result, and long-pressing opens a dialog that can make the row the default or delete it. The
 * first list entry is treated as the default address throughout. Server calls made from the dialog
 * reorder or shrink the same list the adapter shares with its callers.
 */
package com.jalsano.app.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.jalsano.app.R;
import com.jalsano.app.activities.ManageContactActivity;
import com.jalsano.app.activities.UpdateContactActivity;
import com.jalsano.app.datarequest.ContactRequest;
import com.jalsano.app.interfaces.IModelResponse;
import com.jalsano.app.models.User;
import com.jalsano.app.mvpmodels.Contact;
import com.jalsano.app.network.UtilVolley;
import com.jalsano.app.utils.ChangeActivity;
import com.jalsano.app.utils.MeasureToast;
import com.jalsano.app.widget.IhaveuTextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ManageContactAdapter extends RecyclerView.Adapter<ManageContactAdapter.ManageContactHolder> {

    /**
     * Live list shared with the caller and changed in place by the dialog callbacks; index 0 is
     * the default address.
     */
    private ArrayList<Contact> mContactArrayList;
    private ManageContactActivity mContext;

    /**
     * Set while binding any checked row and on a pick in select mode, and cleared after a matching
     * delete. It is returned by getSelectContact and used to block deleting the picked address.
     */
    private Contact mSelectContact = null;

    /**
     * Id of a contact to mark with the circle in select mode, even when its isCheck flag is false.
     */
    private int mContactId;

    public ManageContactAdapter(ManageContactActivity context, ArrayList<Contact> contactArrayList, int contactId) {
        mContext = context;
        mContactArrayList = contactArrayList;
        mContactId = contactId;
    }

    @Override
    public ManageContactHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.activity_manage_contact_item, parent, false);
        return new ManageContactHolder(view);
    }

    @Override
    public void onBindViewHolder(ManageContactHolder holder, final int position) {
        final Contact model = mContactArrayList.get(position);
        // Every optional view is hidden first because holders are recycled; the branches below
        // turn on only what this row needs.
        holder.mDefaultLabel.setVisibility(View.GONE);
        holder.mAddress.setVisibility(View.GONE);
        holder.mExtraAddress.setVisibility(View.GONE);
        holder.mCircle.setVisibility(View.GONE);
        holder.mArrow.setVisibility(View.GONE);
        holder.mName.setText(model.getName());
        holder.mMoblie.setText(model.getMobile());
        // Row 0 is the default address, so only it gets the label and the main address view. The
        // full address is province, city, town and street joined with no separator.
        if (position == 0) {
            holder.mDefaultLabel.setVisibility(View.VISIBLE);
            holder.mAddress.setVisibility(View.VISIBLE);
            holder.mAddress.setText(model.getProvince() + model.getCity() + model.getTown() + model.getAddress());
        } else {
            holder.mExtraAddress.setVisibility(View.VISIBLE);
            holder.mExtraAddress.setText(model.getProvince() + model.getCity() + model.getTown() + model.getAddress());
        }

        // Select mode needs both activity flags; otherwise the row is bound in manage mode.
        if (mContext.isShowEditBtn() && mContext.isEditStr()) {
            if (model.getId() == mContactId) {
                holder.mCircle.setVisibility(View.VISIBLE);
            }
            // Binding a checked row also records it as the selection, so the selection follows
            // whichever row last bound with isCheck set.
            if (model.isCheck()) {
                holder.mCircle.setVisibility(View.VISIBLE);
                mSelectContact = model;
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing every flag before checking this one keeps at most one contact
                    // checked. The stored selection is set before onBackPressed, so it is already
                    // in place when the activity leaves.
                    for (Contact contact : mContactArrayList) {
                        contact.setIsCheck(false);
                    }
                    model.setIsCheck(true);
                    mSelectContact = model;
                    notifyDataSetChanged();
                    mContext.onBackPressed();
                }
            });
        } else {
            holder.mArrow.setVisibility(View.VISIBLE);
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The adapter, activity and list are passed in explicitly although they equal
                    // this instance's fields. Returning true consumes the long press.
                    alertContactDialog(model, mContext, ManageContactAdapter.this, mContext, mContactArrayList);
                    return true;
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The contact and its adapter position are sent to UpdateContactActivity, and
                    // the result comes back to ManageContactActivity under
                    // REQUEST_FROM_UPDATE_CONTACT.
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("KEY_CONTACT_DATA", model);
                    bundle.putInt("k_position", position);
                    ChangeActivity.changeActivityForResult(mContext, bundle, UpdateContactActivity.class,
                            ManageContactActivity.REQUEST_FROM_UPDATE_CONTACT);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mContactArrayList.size();
    }

    public class ManageContactHolder extends RecyclerView.ViewHolder {
        IhaveuTextView mName;
        IhaveuTextView mMoblie;
        IhaveuTextView mDefaultLabel;
        IhaveuTextView mAddress;
        ImageView mArrow;
        IhaveuTextView mExtraAddress;
        ImageView mCircle;

        public ManageContactHolder(View itemView) {
            super(itemView);
            mName = (IhaveuTextView) itemView.findViewById(R.id.name);
            mMoblie = (IhaveuTextView) itemView.findViewById(R.id.mobile);
            mDefaultLabel = (IhaveuTextView) itemView.findViewById(R.id.defaultLabel);
            mAddress = (IhaveuTextView) itemView.findViewById(R.id.address);
            mArrow = (ImageView) itemView.findViewById(R.id.arrow);
            mExtraAddress = (IhaveuTextView) itemView.findViewById(R.id.extraAddress);
            mCircle = (ImageView) itemView.findViewById(R.id.circle);
        }
    }

    /**
     * Shows a dialog with set-default, delete and cancel actions for one contact, and shows it
     * before its buttons are wired. Each server callback hides the activity's loading indicator
     * and dismisses the dialog, whether the call succeeds or fails.
     */
    private void alertContactDialog(final Contact contact, final Context context, final ManageContactAdapter adapter,
                                    final ManageContactActivity activity, final ArrayList<Contact> contactArrayList) {
        final ContactRequest request = new ContactRequest();
        View view = LayoutInflater.from(context).inflate(R.layout.activity_manage_contact_alert_view, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        dialog.show();
        IhaveuTextView mName = (IhaveuTextView) view.findViewById(R.id.name);
        mName.setText("正在操作 " + contact.getName() + " 联系人地址");
        view.findViewById(R.id.setDefault).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showHandleLoading();
                // On success the contact is moved to index 0, which makes it bind as the default
                // row and be returned by getDefaultContact; for example, choosing C in [A, B, C]
                // gives [C, A, B].
                request.putDefaultContact(contact.getId(), new IModelResponse<User>() {

                    @Override
                    public void onSuccess(User model, ArrayList<User> list) {
                        contactArrayList.remove(contact);
                        contactArrayList.add(0, contact);
                        adapter.notifyDataSetChanged();
                        activity.hideHandleLoading();
                        dialog.dismiss();
                    }

                    @Override
                    public void onError(String msg) {
                        activity.hideHandleLoading();
                        MeasureToast.showToast("设置默认地址失败");
                        dialog.dismiss();
                    }
                });
            }
        });
        view.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The currently picked contact, matched by id, cannot be deleted; the request is
                // sent only for other rows.
                if (mSelectContact != null && contact.getId() == mSelectContact.getId()) {
                    MeasureToast.showToast("无法删除当前选中的地址");
                } else {
                    activity.showHandleLoading();
                    request.deleteContact(contact.getId(), new UtilVolley.JsonResponse() {
                        @Override
                        public void onSuccess(JSONObject response, JSONArray responseArray) {
                            // Clears the stored selection when there is none or when it has the
                            // deleted contact's id, so the selection does not keep pointing at the
                            // removed entry.
                            if (mSelectContact == null || (contact.getId() == mSelectContact.getId())) {
                                mSelectContact = null;
                            }
                            contactArrayList.remove(contact);
                            adapter.notifyDataSetChanged();
                            activity.hideHandleLoading();
                            MeasureToast.showToast("删除成功");
                            dialog.dismiss();
                        }

                        @Override
                        public void onError(VolleyError error) {
                            activity.hideHandleLoading();
                            MeasureToast.showToast("删除失败");
                            dialog.dismiss();
                        }
                    });
                }
            }
        });
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    /**
     * Null when no row was checked in select mode or the selection was cleared by a delete.
     */
    public Contact getSelectContact() {
        return mSelectContact;
    }

    /**
     * Returns the live list, so any changes the caller makes show up after the next refresh.
     */
    public ArrayList<Contact> getContactArrayList() {
        return mContactArrayList;
    }

    /**
     * Relies on index 0 holding the default address; on an empty list get(0) throws
     * IndexOutOfBoundsException.
     */
    public Contact getDefaultContact () {
        return mContactArrayList.get(0);
    }
}
