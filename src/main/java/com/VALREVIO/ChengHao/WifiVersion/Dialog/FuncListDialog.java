/*
 * Shows a bottom-anchored dialog that reports a room id to its listener. From the main menu the
 * user can open a move panel and pick a group, create a new group, or unpair, which reports null.
 * The caller supplies the groups through setGroupList, either before or after onCreate; onCreate
 * replays the stored list into the picker, and the picker index equals the list index. onStart
 * resets the layout to the menu on every show. Creating a group calls the Iot service or the REST
 * API depending on the global version.
 */
package com.VALREVIO.ChengHao.WifiVersion.Dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.VALREVIO.ChengHao.CustomView.EditViewLayout;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Model.BackDataModel;
import com.VALREVIO.ChengHao.WifiVersion.Model.GroupModel;
import com.VALREVIO.ChengHao.WifiVersion.Model.UserInfoModel;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Body;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Iot;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FuncListDialog extends AlertDialog implements View.OnClickListener{

    /**
     * Kept for resources, toasts and the input method service.
     */
    private final Context context;
    private NumberPicker groupPicker;
    private TextView addGroupText;
    private LinearLayout menuLayout;
    private LinearLayout moveLayout;
    private EditViewLayout newGroupEdit;
    /**
     * Shared with the caller: new groups are appended to this same list object, and picker
     * positions index into it.
     */
    private List<GroupModel> groupList;
    /**
     * Public and optional; every call through it is guarded against null.
     */
    public OnClickListener listener;

    public FuncListDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * onCreate runs once per dialog instance but onStart runs on every show, so a reused dialog
     * reopens on the menu with an empty name field.
     */
    @Override
    protected void onStart() {
        super.onStart();
        moveLayout.setVisibility(View.GONE);
        newGroupEdit.setVisibility(View.GONE);
        addGroupText.setVisibility(View.VISIBLE);
        menuLayout.setVisibility(View.VISIBLE);
        groupPicker.setVisibility(View.VISIBLE);
        newGroupEdit.editText.setText("");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_list_func);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        getWindow().setBackgroundDrawable(context.getDrawable(R.drawable.round_top));
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Gives about the full screen width in pixels, for example 1080 px at density 2.75 gives
        // 392.7 × 2.75 ≈ 1080.
        params.width = (int) ((metrics.widthPixels/metrics.density)*metrics.density);
        params.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(params);

        groupPicker = findViewById(R.id.picker_group);
        menuLayout = findViewById(R.id.layout_menu);
        moveLayout = findViewById(R.id.layout_mobile);
        newGroupEdit = findViewById(R.id.edit_new_group);
        addGroupText = findViewById(R.id.button_add_group);

        groupPicker.setMaxValue(0);
        // A list must already have been passed to setGroupList before the first show, because
        // setGroupList reads groupList.size().
        setGroupList(groupList);
        addGroupText.setOnClickListener(this);
        findViewById(R.id.button_cancel).setOnClickListener(this);
        findViewById(R.id.button_mobile).setOnClickListener(this);
        findViewById(R.id.button_cancel_mobile).setOnClickListener(this);
        findViewById(R.id.button_cancel_mobile).setOnClickListener(this);
        findViewById(R.id.button_confirm_mobile).setOnClickListener(this);
        findViewById(R.id.button_unpair).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Swaps the menu for the move panel, which has its own cancel and confirm buttons.
        if(view.getId() == R.id.button_mobile) {
            moveLayout.setVisibility(View.VISIBLE);
            menuLayout.setVisibility(View.GONE);
        }
        else if(view.getId() == R.id.button_cancel_mobile) {
            // While the new-group field is open, cancel steps back to the picker and hides the
            // keyboard; a second cancel closes the dialog.
            if(newGroupEdit.getVisibility() == View.VISIBLE) {
                newGroupEdit.setVisibility(View.GONE);
                groupPicker.setVisibility(View.VISIBLE);
                addGroupText.setVisibility(View.VISIBLE);
                ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(),0);
            } else this.dismiss();
        }
        else if(view.getId() == R.id.button_add_group) {
            newGroupEdit.setVisibility(View.VISIBLE);
            groupPicker.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift.
            addGroupText.setVisibility(View.INVISIBLE);
        }
        else if(view.getId() == R.id.button_confirm_mobile) {
            // In new-group mode the request is only queued; the dialog is dismissed right below,
            // and the reply later appends the group and reports its id.
            if(newGroupEdit.getVisibility() == View.VISIBLE) {
                GroupModel model = new GroupModel();
                model.name = newGroupEdit.editText.getText().toString();
                Map<String, Object> map = new HashMap<>();
                map.put("homeId", UserInfoModel.getInstance().homeId);
                map.put("name", model.name);
                // Version 2 sends homeId and name to the Iot room endpoint; version 3 sends only
                // the name to the REST API; any other version just dismisses.
                if(Global.getInstance().version == 2) {
                    Iot.request("/living/home/room/create", "1.0.1", map, new Iot.IotRequestCallback() {
                        @Override
                        public void onSuccessCallback(String roomId) {
                            model.roomId = roomId;
                            groupList.add(model);
                            setGroupList(groupList);
                            if(listener!=null) listener.selectRoomId(roomId);
                        }

                        @Override
                        public void onFailureCallback(int code, String message) {
                            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        }
                    });
                }
                else if(Global.getInstance().version == 3) {
                    Body body = new Body();
                    body.add("name", model.name);
                    NetworkManager.getInstance().requestApi.createGroup(body, Body.headerObject()).enqueue(new Callback<BackDataModel>() {
                        @Override
                        public void onResponse(Call<BackDataModel> call, Response<BackDataModel> response) {
                            // A null body shows nothing, and Retrofit gives a null body for
                            // non-2xx replies.
                            if(response.body() != null) {
                                if(response.body().code == 200) {
                                    // The numeric id is stored as text, so 42 becomes "42".
                                    model.roomId = String.valueOf(response.body().getJSONData().getIntValue("id"));
                                    groupList.add(model);
                                    setGroupList(groupList);
                                    if(listener!=null) listener.selectRoomId(model.roomId);
                                }
                                else Toast.makeText(context, response.body().message, Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<BackDataModel> call, Throwable t) {
                            // Any transport failure shows the timeout message.
                            Toast.makeText(context, R.string.time_out, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } else if(listener != null && groupList.size()>0) listener.selectRoomId(groupList.get(groupPicker.getValue()).roomId);
            this.dismiss();
        }
        else if(view.getId() == R.id.button_unpair) {
            // A null room id tells the listener to unpair.
            if(listener != null) listener.selectRoomId(null);
            this.dismiss();
        }
        else if(view.getId() == R.id.button_cancel) this.dismiss();
    }

    /**
     * Rebuilds the picker from the group names, for example 3 groups give range 0..2; an empty
     * list shows one blank entry at 0..0 so the picker always has a value. When called before
     * onCreate it only stores the list.
     */
    public void setGroupList(List<GroupModel> groupList) {
        this.groupList = groupList;
        if(groupPicker != null) {
            String[] names = new String[groupList.size()];
            for(int i=0; i<groupList.size(); i++) names[i] = groupList.get(i).name;
            if(names.length == 0) names = new String[]{" "};
            // The old names are dropped before the range changes, as the picker fails on fewer
            // names than its range.
            groupPicker.setDisplayedValues(null);
            groupPicker.setMaxValue(names.length - 1);
            groupPicker.setDisplayedValues(names);
        }
    }

    public interface OnClickListener {
        void selectRoomId(String roomId);
    }
}
