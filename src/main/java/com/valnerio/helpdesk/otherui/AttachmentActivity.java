/*
 * Shows an attachment's name and type from the intent extras. Opening it sends an ACTION_VIEW for
 * its address and MIME type through a system chooser.
 */
package com.valnerio.helpdesk.otherui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.BaseActivity;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.constants.CommonValue;
import com.valnerio.helpdesk.mobile.entity.Attachment;

/**
 * 附件：显示附件名称和类型，“打开”交给系统中能查看该类型的应用。
 * extras: attachment_info (Attachment)；is_all_url 为 true 时 contentUrl 已是完整地址，
 * 否则是公司地址下 /api/attachment/ 的相对地址
 */
public class AttachmentActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attachment);
		final Attachment attachment = (Attachment) getIntent().getSerializableExtra(CommonValue.ATTACHMENT_INFO);
		// A relative address is joined to the stored provider_domain. For example, domain D and
		// contentUrl a.pdf give D/api/attachment/a.pdf.
		final String url = getIntent().getBooleanExtra(CommonValue.ATTACHMENT_IS_ALL_URL, false) ? attachment.contentUrl
				: EweiDeskInfo.getmSharedPrefs().getParam("provider_domain", "") + "/api/attachment/" + attachment.contentUrl;
		((TextView) findViewById(R.id.tv_attachment_name)).setText(attachment.fileName);
		((TextView) findViewById(R.id.tv_attachment_type)).setText(attachment.contentType);
		findViewById(R.id.tv_attachment_open).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The attachment's MIME type decides which apps the chooser offers.
				intent.setDataAndType(Uri.parse(url), attachment.contentType);
				// createChooser makes the user pick an app each time instead of falling back to a
				// default one.
				startActivity(Intent.createChooser(intent, getString(R.string.attachment_open)));
			}
		});
	}
}
