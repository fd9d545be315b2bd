/*
 * Base fragment for pages shown in SingleBackActivity. It inflates the subclass layout, binds
 * views with ButterKnife, calls initView only on a fresh creation, and finishes the host activity
 * on back. modifyTitle sets the host toolbar title and an optional drawable, and makes the title
 * open an input dialog. The dialog caps the text by UTF-8 byte length, rejects empty input, and
 * reports the result to a ModifyListener.
 */
package com.draletro.mesh.smart.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.ui.base.XFragment;
import com.draletro.mesh.smart.utils.DialogHelp;
import com.draletro.utils.LeLogUtils;

import java.io.UnsupportedEncodingException;

public abstract class SingleBackFragment extends XFragment {

    /**
     * Set only when the host is a SingleBackActivity; modifyTitle uses it directly, so those
     * methods need that host.
     */
    protected SingleBackActivity tagActivity = null;
    protected View rootView = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getActivity() instanceof SingleBackActivity) {
            tagActivity = (SingleBackActivity) getActivity();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        ButterKnife.bind(this, rootView);

        // initView runs only on first creation; after a state restore it is skipped.
        if (savedInstanceState == null) {
            initView(savedInstanceState);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding here pairs with the bind in onCreateView and clears the bound views with the
        // view hierarchy.
        ButterKnife.unbind(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Finishing after the base handler makes back always close this single-page activity.
        mBaseActivity.finish();
    }

    abstract public int getLayoutId();

    /**
     * 初始化View
     */
    public void initView(Bundle savedInstanceState) {

    }

    /**
     * @param nameLengthMax 名称最大长度（utf-8字节数）
     */
    public void modifyTitle(int strId, int compoundRes, boolean isChanged, int nameLengthMax,
                            final ModifyListener listener) {
        // A resource id of 0 or less is ignored and nothing is set.
        if (strId > 0) {
            modifyTitle(getResources().getString(strId), compoundRes, isChanged, nameLengthMax,
                    listener);
        }
    }

    public void modifyTitle(String title, int compoundRes, boolean isChanged, final int
            nameLengthMax, final ModifyListener listener) {
        // Only null is rejected; an empty string is still set as the title.
        if (title == null) {
            LeLogUtils.e("modify tilte is null or empty");
            return;
        }
        tagActivity.tvTitle.setText(title);
        if (compoundRes > 0) {
            // Bounds must be set, because setCompoundDrawables draws nothing for a drawable with
            // empty bounds.
            Drawable drawable = getResources().getDrawable(compoundRes);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            tagActivity.tvTitle.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen
                    .space24));
            tagActivity.tvTitle.setCompoundDrawables(null, null, drawable, null);
        }

        final boolean modify = isChanged;
        tagActivity.tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText editText = (EditText) ((LayoutInflater) getContext().
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                        inflate(R.layout.input, null, false);
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        String newStr = s.toString().trim();
                        try {
                            // The trimmed text is measured in UTF-8 bytes; with a limit of 6,
                            // pasting a 2-character Chinese word (6 bytes) after "abc" gives 9
                            // bytes, so the text goes back to "abc" with the cursor at 3.
                            if (newStr.getBytes("utf-8").length > nameLengthMax) {
                                // Only the characters just inserted are dropped; the text on
                                // both sides of the insertion point is kept.
                                editText.setText(s.toString().substring(0, start) + s.toString().substring(start + count));
                                editText.setSelection(start);
                            }
                        } catch (UnsupportedEncodingException e) {
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                // The dialog is built with a no-op listener, and the positive button's real
                // listener is attached after show(), so an empty input can keep the dialog open.
                final Dialog dialog = DialogHelp.getInputDialog(getContext(), R.string.monify_name,
                        editText,
                        false, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
                // Forces the keyboard up when the dialog opens.
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams
                            .SOFT_INPUT_STATE_VISIBLE);
                    ((InputMethodManager) getActivity().getSystemService(Context
                            .INPUT_METHOD_SERVICE))
                            .toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new
                                                                                                    View
                                    .OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String title = editText.getText().toString().trim();
                            // Empty or whitespace-only input shows a hint and leaves the dialog
                            // open.
                            if (TextUtils.isEmpty(title)) {
                                mBaseActivity.showShortToast(R.string.hit_input);
                                return;
                            }
                            // isChanged only controls whether the toolbar text updates here; the
                            // listener is called either way.
                            if (modify) {
                                tagActivity.tvTitle.setText(title);
                            }
                            ((InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
                            if (listener != null) {
                                // This path always reports tag -1.
                                listener.onModify(title, -1);
                            }
                            dialog.dismiss();
                        }
                    });
            }
        });
    }

    /**
     * Receives the trimmed, non-empty name entered in the modify dialog.
     */
    public interface ModifyListener {
        void onModify(String content, int tag);
    }
}
