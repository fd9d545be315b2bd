/*
 * Test page that inflates fragment_test3; its button leads back to the TEST1 page.
 */
package com.draletro.mesh.smart.ui.fragment.test;

import android.content.Intent;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.ui.SingleBackActivity;
import com.draletro.mesh.smart.ui.SingleBackFragmentEx;
import com.draletro.mesh.smart.ui.SingleBackPage;

public class Test3Fragment extends SingleBackFragmentEx {

  @Override
  public int getLayoutId() {
    return R.layout.fragment_test3;
  }

  public void testOnClick() {
    // CLEAR_TOP together with SINGLE_TOP goes with the TEST1 request; the hosting activity is then
    // finished so this page does not stay behind it.
    SingleBackActivity.showSimpleBack(getContext(),SingleBackPage.TEST1, Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
    getActivity().finish();
  }
}
