/*
 * Shows the voucher images from the audit bean as a read-only grid, and tapping an image opens a
 * full-size viewer at that position. onAttach turns the bean's image list into picture entries
 * before initView builds the adapter and the click listener. As a voucher page it reports no
 * submit button, and its submit does nothing.
 */
package com.raldefen.onlinefinance.ui.activity.voucher.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseFragment;
import com.raldefen.onlinefinance.bean.PictureInfo;
import com.raldefen.onlinefinance.bean_cg.loan.LoanVoucherAuditInfoQueryBean;
import com.raldefen.onlinefinance.bean_cg.loan.LoanVoucherImgUploadBean;
import com.raldefen.onlinefinance.ui.activity.MyImageActivity;
import com.raldefen.onlinefinance.ui.activity.voucher.adapter.VoucherImageAdapter;
import com.raldefen.onlinefinance.ui.activity.voucher.contract.VoucherFragmentContract;
import com.raldefen.onlinefinance.util.Utils;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

import java.util.ArrayList;
import java.util.List;

@ELayout(Layout = R.layout.fragment_upload_success)
public class CostVoucherUploadSuccessFragment extends BelvoRiaBaseFragment implements VoucherFragmentContract {

    @EWidget(id = R.id.gv_imgs)
    private GridView imageGridView;

    private LoanVoucherAuditInfoQueryBean auditInfo;
    private List<PictureInfo> pictures;
    private VoucherImageAdapter imageAdapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle bundle = getArguments();
        auditInfo = (LoanVoucherAuditInfoQueryBean) bundle.getSerializable("intentCostVoucherResultBean");
        // The list is built in onAttach, so it already exists when initView creates the adapter.
        pictures = this.buildPictureList(auditInfo);
    }

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        super.initView(rootView, savedInstanceState);
        this.showView();
        this.initListener();
    }

    /**
     * 将审核信息中的凭证图片转换为展示用的图片实体
     */
    private List<PictureInfo> buildPictureList(LoanVoucherAuditInfoQueryBean auditData) {
        // Returns null when the audit data or its image list is null or empty; null image entries
        // are skipped.
        List<PictureInfo> imgList = null;
        if (null != auditData && null != auditData.getLoanVoucherImgList() && 0 != auditData.getLoanVoucherImgList().size()) {
            imgList = new ArrayList<PictureInfo>();
            for (LoanVoucherImgUploadBean bean : auditData.getLoanVoucherImgList()) {
                if (null == bean) {
                    continue;
                }
                PictureInfo pictureInfo = new PictureInfo();
                // Only the service URLs are set, because nothing on this page is uploaded or
                // submitted.
                pictureInfo.setPicServiceUrl(bean.getImgUrl());
                pictureInfo.setPicServiceThumbnailUrl(bean.getImgThumbnailUrl());
                imgList.add(pictureInfo);
            }
        }
        return imgList;
    }

    private void showView() {
        // The adapter is created and attached once; later calls only pass the current list to
        // refreshData.
        if (null == imageAdapter) {
            imageAdapter = new VoucherImageAdapter(mBaseActivity, pictures);
            imageGridView.setAdapter(imageAdapter);
        }
        imageAdapter.refreshData(pictures);
    }

    private void initListener() {
        imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                Intent intent = new Intent(mBaseActivity,
                        MyImageActivity.class);
                // The viewer receives the usable images and the tapped position. It is started
                // without a result, since nothing can be edited here.
                intent.putExtra("object",
                        Utils.getUseImage(pictures));
                intent.putExtra("position", position);
                CostVoucherUploadSuccessFragment.this.startActivity(intent);
            }
        });

    }


    @Override
    public boolean onClose() {
        return false;
    }

    //region VoucherFragmentContract

    @Override
    public void submit() {

    }

    @Override
    public boolean hasSubmitButton() {
        // Returns false, unlike the rejected-voucher page, because this page has nothing to
        // submit.
        return false;
    }

    @Override
    public String getTitleText() {
        return "借款用途凭证";
    }

    //endregion
}
