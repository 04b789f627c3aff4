/*
 * Backs a ListView of a child's fee payments followed by an optional loan section. The first
 * items.size() rows are payment cards, then one heading row appears when loan data exists, then
 * one row per loan offer. Payment cards show the amount, late fee, status-dependent dates and
 * buttons, and a checkbox whose toggles update the shared selectedPayments list and pass it to
 * VisiblePayOption. The challan button downloads an invoice PDF through WallTask.FetchAttachMent.
 * pdfListener then writes the bytes to external storage, records the path in the user's stored
 * fees data and opens the file, with paymentId and tempPay carrying the tapped payment from the
 * click to that callback.
 */
package com.rennonor.SchoolDiary.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.rey.material.widget.Button;
import com.squareup.picasso.Picasso;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.v2.MyPDFViewerActivity;
import com.rennonor.SchoolDiary.activity.v3.FeesLoanActivity;
import com.rennonor.SchoolDiary.async.WallTask;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.FeesData;
import com.rennonor.SchoolDiary.pojo.Payment;
import com.rennonor.SchoolDiary.util.BitmapUtils;
import com.rennonor.SchoolDiary.util.Common;
import com.rennonor.SchoolDiary.util.Constants;
import com.rennonor.SchoolDiary.util.DateUtils;
import com.rennonor.SchoolDiary.util.FontUtils;
import com.rennonor.SchoolDiary.util.IOUtils;
import com.rennonor.SchoolDiary.util.Logger;
import com.rennonor.SchoolDiary.util.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class FeesAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Payment> items;
	private LayoutInflater inflater;
	private Calendar dateTime;
	private String mediaPath;
	private Activity activity;
	/**
	 * Set by the challan click and read later by pdfListener to name the saved file and to find
	 * the payment to update. The most recent challan tap decides its value.
	 */
	private long paymentId;
	private Child selectedChild;
	private boolean checkPaymentOption;
	private long academicYearId, loggedInUserId;
	/**
	 * The constructor replaces this with the caller's list, so both sides share one list.
	 * Additions and removals made here are visible to the caller, which also receives the list
	 * through VisiblePayOption.
	 */
	private ArrayList<Payment> selectedPayments = new ArrayList<>();
	private Payment tempPay;
	private ArrayList<FeesData.LoanData> loanData;
	private FeeSubDetailsAdapter adapter;

	/**
	 * Called after every checkbox toggle with the current selection list, so the host can react to
	 * how many payments are picked.
	 */
	public interface VisiblePayOption {
		void isVisible(ArrayList<Payment> selectedPayments);
	}
	VisiblePayOption visiblePayOption;
	/**
	 * context must be an Activity, because it is cast both for the inflater and for the activity
	 * field. A null loanData becomes an empty list, so getCount, getItem and getView never
	 * dereference null.
	 */
	public FeesAdapter(Context context, int layout, ArrayList<Payment> items,ArrayList<Payment> selectedPayments, Child selectedChild,
	                   boolean checkPaymentOption, long academicYearId, long loggedInUserId, ArrayList<FeesData.LoanData> loanData, VisiblePayOption visiblePayOption) {
		this.context = context;
		this.items = items;
		this.selectedPayments = selectedPayments;
		inflater = ((Activity) context).getLayoutInflater();
		dateTime = Calendar.getInstance();
		dateTime.setTimeZone(TimeZone.getDefault());
		activity = (Activity) context;
		this.selectedChild = selectedChild;
		this.checkPaymentOption = checkPaymentOption;
		this.academicYearId = academicYearId;
		this.loggedInUserId = loggedInUserId;
		this.loanData = loanData == null ? new ArrayList<>():loanData;
		this.visiblePayOption=visiblePayOption;
	}

	@Override
	public int getCount() {
		// Payments, plus loans, plus one heading row only when there is at least one loan. For
		// example, 5 payments and 2 loans give 5 + 2 + 1 = 8 rows, while 5 payments and no loans
		// give 5 rows and no heading.
		return items.size() + loanData.size() + (loanData.size() > 0 ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		if(position < items.size()) {
			return items.get(position);
		} else if(position == items.size()) {
			return 1;
		} else {
			return loanData.get(position - items.size() - 1);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private final int VIEW_TYPE_FEES = 0;
	private final int VIEW_TYPE_LOAN = 1;
	private final int VIEW_TYPE_LOAN_HEADING = 2;

	@Override
	public int getViewTypeCount() {
		// Must equal the number of VIEW_TYPE constants. The ListView then recycles a row only into
		// rows of the same kind, which keeps the getTag casts in getView valid.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		if(position < items.size())
			return VIEW_TYPE_FEES;
		else if(position == items.size())
			return VIEW_TYPE_LOAN_HEADING;
		else
			return VIEW_TYPE_LOAN;
	}

	@SuppressLint("ViewHolder")
	@NonNull
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(getItemViewType(position) == VIEW_TYPE_FEES) {
			final Payment payment = items.get(position);
			ViewHolder holder;
			// A non-null convertView here always comes from an earlier payment row, so its tag is
			// a ViewHolder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout_2.fees_list_item_layout, parent, false);
				holder.tvAmount = (TextView) convertView.findViewById(R.id.tvAmount);
				holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
				holder.tvPaid = (TextView) convertView.findViewById(R.id.tvPaid);
				holder.selectCheckBox = (CheckBox) convertView.findViewById(com.rennonor.R.id.selectAllCheckBox);
				holder.convenienceFeesValue = (TextView) convertView.findViewById(R.id.convenienceFeesValue);
				holder.convenienceFees = (TextView) convertView.findViewById(R.id.convenienceFees);
				holder.lateFeeText = (TextView) convertView.findViewById(R.id.lateFeeText);
				holder.lateFeeValue = (TextView) convertView.findViewById(R.id.lateFeeValue);
				holder.layout1 = (RelativeLayout) convertView
						.findViewById(R.id.layout1);
				holder.btnReceipt = (Button) convertView.findViewById(R.id.btnReceipt);
				holder.btnChallan = (Button) convertView.findViewById(R.id.btnChallan);
				holder.feesDetails = (Button) convertView.findViewById(R.id.feesDetails);
				holder.tvPaymentMethod = (TextView) convertView.findViewById(R.id.tvPaymentMethod);
				holder.tvPaymentMethodValue = (TextView) convertView
						.findViewById(R.id.tvPaymentMethodValue);
				holder.txtDate = (TextView) convertView.findViewById(R.id.txtDate);
				holder.txtMonth = (TextView) convertView.findViewById(R.id.txtMonth);
				holder.txtYear = (TextView) convertView.findViewById(R.id.txtYear);
				holder.installment = convertView.findViewById(R.id.installment);
				FontUtils.setFont(context, holder.btnReceipt, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE_LARGE);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Fees details visibility is rechecked against the Fees_Details permission on every
			// bind, so a recycled row never keeps another row's state.
			UserPreferenceManager prefs = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
			boolean isPkgFees = prefs.hasPermission(Constants.Permission.Fees_Details);
			holder.feesDetails.setVisibility(isPkgFees ? View.VISIBLE : View.GONE);

			// The checkbox is reset first because a recycled row may still show the previous
			// payment's check. Selection is matched by payment id rather than by object.
			holder.selectCheckBox.setChecked(false);
			for(Payment tempPayment:selectedPayments){
				if(tempPayment.getId()==payment.getId()){
					holder.selectCheckBox.setChecked(true);
					break;
				}else {
					holder.selectCheckBox.setChecked(false);
				}
			}

			ViewHolder finalHolder = holder;
			// A tap toggles membership as decided by contains. A payment already in
			// selectedPayments is removed and unchecked; otherwise it is added and checked. The
			// host is notified in both cases.
			holder.selectCheckBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (selectAllStatus) {
						finalHolder.selectCheckBox.setChecked(true);
					}
					finalHolder.selectCheckBox.setChecked(selectedPayments.contains(payment));
					if (selectedPayments.contains(payment)) {
						finalHolder.selectCheckBox.setChecked(false);
						selectedPayments.remove(payment);
						visiblePayOption.isVisible(selectedPayments);
					} else {
						finalHolder.selectCheckBox.setChecked(true);
						selectedPayments.add(payment);
						visiblePayOption.isVisible(selectedPayments);
					}
					Logger.logger("position adapter = " + position, "selectedPaymentIds " + selectedPayments.size());
				}
			});

			// The installment label shows only for a non-null, non-empty value and is hidden
			// otherwise, so recycled rows drop an old label.
			if(payment.getInstallment() != null && !payment.getInstallment().equalsIgnoreCase("")) {
				holder.installment.setText(payment.getInstallment());
				holder.installment.setVisibility(View.VISIBLE);
			} else {
				holder.installment.setVisibility(View.GONE);
			}
			// The payment is stored in paymentId and tempPay before the request, so pdfListener
			// can name the downloaded file and attach its path to the right payment. The invoice
			// URL carries the academic year, child id and fee detail id as query parameters.
			holder.btnChallan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					paymentId = payment.getId();
					tempPay = payment;
					String url = "https://api.backend.example/api/fees/invoice?academicYearId="+ academicYearId + "&childId="+ selectedChild.getId() +"&feeDetailId="+ paymentId;
					Logger.logger("FEE URL ="+url);
					fetchAttachment(url);
				}
			});
			// Opens the receipt URL directly in an external PDF viewer. openPdfUrl does nothing
			// when the URL is null.
			holder.btnReceipt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Logger.logger("FEE URL ="+payment.getFeeReceiptUrl());
					openPdfUrl(payment.getFeeReceiptUrl());
				}
			});

			// The dialog is built and shown only when the payment has at least one sub-detail;
			// otherwise the tap does nothing. The adapter field is replaced on each tap.
			holder.feesDetails.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View view) {

					AlertDialog.Builder dBuilder = new AlertDialog.Builder(context);

					dBuilder.setTitle(context.getResources().getString(R.string.fees_details));
					dBuilder.setCancelable(true);
					LayoutInflater inflater = ((Activity) context).getLayoutInflater();
					View dialogView = inflater.inflate(R.layout_2.simple_list_view, null);

					ListView listView = (ListView)dialogView.findViewById(R.id.listView);
					if(payment.getFeeSubDetails()!=null&&payment.getFeeSubDetails().size()>0) {

						adapter = new FeeSubDetailsAdapter(context, payment.getFeeSubDetails());
						listView.setAdapter(adapter);
						dBuilder.setView(dialogView);
						dBuilder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
							@Override public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						dBuilder.show();
					}

				}
			});
			holder.tvAmount.setText(IOUtils.getFormatedAmount(context, payment.getAmount(), loggedInUserId));

			// The late fee text and value are hidden when the calculated late fee is exactly 0.
			if(payment.getCalculatedLateFee()!=0){
				holder.lateFeeValue.setText(" "+payment.getCalculatedLateFee());
				holder.lateFeeText.setVisibility(View.VISIBLE);
				holder.lateFeeValue.setVisibility(View.VISIBLE);
			}else{
				holder.lateFeeText.setVisibility(View.GONE);
				holder.lateFeeValue.setVisibility(View.GONE);
			}

			// The challan button can appear only for unpaid payments, and only with the
			// Fees_Challan permission. Every other status hides it. getPaidStatus is dereferenced
			// directly here and below, so it must not be null.
			if (payment.getPaidStatus().equals("unPaid")) {
				UserPreferenceManager challanPrefs = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
				boolean isPkgChallan = challanPrefs.hasPermission(Constants.Permission.Fees_Challan);
				if (isPkgChallan) {
					holder.btnChallan.setVisibility(View.VISIBLE);
				} else {
					holder.btnChallan.setVisibility(View.GONE);
				}
			} else {
				holder.btnChallan.setVisibility(View.GONE);
			}

			if (payment.getPaidStatus().equals("paid")) {
				Logger.logger("paidDate = " + payment.getPaidDate());
				holder.tvPaid.setText(context.getResources().getString(R.string.paid_on_col));
				holder.tvPaid.setVisibility(View.VISIBLE);
				holder.tvDate.setVisibility(View.VISIBLE);
				holder.tvPaymentMethod.setVisibility(View.VISIBLE);
				holder.tvPaymentMethodValue.setVisibility(View.VISIBLE);
				holder.tvPaymentMethodValue.setText(payment.getPaymentMethod());
				holder.selectCheckBox.setVisibility(View.GONE);
				holder.layout1.setBackgroundResource(R.drawable.green_round_border);
				Logger.logger("RECEIPTBTN===1="+Common.INSTANCE.checkModule(context,"9F5HJK",loggedInUserId)+"="+payment.getFeeReceiptUrl()+"="+payment.getAmount());
				// For paid rows, the receipt button is made visible only when the module check
				// passes and a receipt URL exists.
				if (Common.INSTANCE.checkModule(context, "9F5HJK",loggedInUserId)) {
					if (payment.getFeeReceiptUrl() != null) {
						holder.btnReceipt.setVisibility(View.VISIBLE);
						Logger.logger("RECEIPTBTN===1="+Common.INSTANCE.checkModule(context,"9F5HJK",loggedInUserId));
					}
				}
				// For paid rows, tvDate shows the paid date, while the date badge is filled from
				// the next payment date through showDueDate.
				if (payment.getPaidDate() != null) {
					String testDate = payment.getPaidDate();
					showDueDate(payment.getNextPaymentDate(), holder);
					holder.tvDate.setText(" " + DateUtils.getFeesDate(testDate));
				} else {
					holder.tvDate.setText("");
				}
			} else if (payment.getPaidStatus().equals("unPaid")) {
				holder.tvPaid.setVisibility(View.GONE);
				holder.selectCheckBox.setVisibility(View.VISIBLE);
				Logger.logger("RECEIPTBTN===4="+payment.getPaidStatus().equals("unPaid"));
				holder.btnReceipt.setVisibility(View.GONE);
				holder.tvDate.setVisibility(View.GONE);
				holder.layout1.setBackgroundResource(R.drawable.orange_round_border);
				// For unpaid rows, the badge is filled only when a next payment date exists, and
				// the paid date, payment method and receipt button are hidden.
				if (payment.getNextPaymentDate() != null) {
					showDueDate(payment.getNextPaymentDate(), holder);
				}
				holder.tvPaymentMethod.setVisibility(View.GONE);
				holder.tvPaymentMethodValue.setVisibility(View.GONE);
			} else if (payment.getPaidStatus().equals("chequeSubmitted")) {
				holder.selectCheckBox.setVisibility(View.VISIBLE);
				holder.btnReceipt.setVisibility(View.GONE);
				Logger.logger("RECEIPTBTN===5="+payment.getPaidStatus().equals("chequeSubmitted"));
				holder.tvPaymentMethod.setVisibility(View.GONE);
				holder.tvPaymentMethodValue.setVisibility(View.GONE);
				holder.btnReceipt.setVisibility(View.GONE);
				holder.selectCheckBox.setVisibility(View.GONE);
				holder.tvPaid.setText(context.getResources().getString(R.string.cheque_submitted_on_col));
				holder.tvPaid.setVisibility(View.VISIBLE);
				holder.tvDate.setVisibility(View.VISIBLE);
				holder.layout1.setBackgroundResource(R.drawable.brown_round_border);

				if (payment.getPaidDate() != null) {
					holder.tvDate.setText(" " + DateUtils.getFeesDate((payment.getPaidDate())));
				} else {
					holder.tvDate.setText("");
				}

				showDueDate(payment.getNextPaymentDate(), holder);
			}

			// checkPaymentOption overrides the checkbox visibility chosen above. When false, the
			// checkbox is hidden for every payment. When true, it is shown for unpaid payments and
			// hidden for paid ones that have a receipt URL, and the receipt button is re-shown if
			// the module check passes.
			if (checkPaymentOption) {
				if (payment.getPaidStatus().equals("paid") && payment.getFeeReceiptUrl() != null) {
					holder.selectCheckBox.setVisibility(View.GONE);

					if (Common.INSTANCE.checkModule(context, "9F5HJK",loggedInUserId)) {
						holder.btnReceipt.setVisibility(View.VISIBLE);
                            Logger.logger("RECEIPTBTN===6="+Common.INSTANCE.checkModule(context,"9F5HJK",loggedInUserId));
					}
				} else if (payment.getPaidStatus().equals("unPaid")) {
					holder.selectCheckBox.setVisibility(View.VISIBLE);
				}
			} else {
				holder.selectCheckBox.setVisibility(View.GONE);
			}
			// This makes the final checkbox decision. For any role other than "user"
			// (case-insensitive) it becomes INVISIBLE, which keeps its space in the layout, unlike
			// GONE.
			if (!UserPreferenceManager.Companion.forUser(loggedInUserId, context).getUserRole().equalsIgnoreCase("user")) {
				holder.selectCheckBox.setVisibility(View.INVISIBLE);
			}
			return convertView;
		} else if(getItemViewType(position) == VIEW_TYPE_LOAN_HEADING) {
			// The heading text and its click handler are set only when the view is first inflated,
			// because neither depends on the position.
			LoanHeadingViewHolder holder;
			if(convertView == null) {
				holder = new LoanHeadingViewHolder();
				convertView = inflater.inflate(R.layout_2.loan_heading_layout, parent, false);
				holder.loanHeadLine = (TextView) convertView.findViewById(R.id.tvLoanHeading);
				holder.loanHeadLine.setText(R.string.grayquest_heading);
				// The loans' heading opens the child's installments with the loan page's link.
				convertView.setOnClickListener(v -> context.startActivity(new Intent(context, FeesLoanActivity.class).putExtra("child_details", selectedChild)));
				convertView.setTag(holder);
			} else {
				holder = (LoanHeadingViewHolder)convertView.getTag();
			}
			return convertView;
		} else if(getItemViewType(position) == VIEW_TYPE_LOAN) {
			// idx skips the payment rows and the single heading row. Any exception while binding
			// is printed, and the view is returned as it stands.
			try {
				LoanViewHolder holder;
				int idx = position - items.size() - 1;
				FeesData.LoanData loanData = this.loanData.get(idx);
				if(convertView == null) {
					holder = new LoanViewHolder();
					convertView = inflater.inflate(R.layout_2.loan_button_layout_1, parent, false);
					holder.logo = (ImageView) convertView.findViewById(R.id.logo);
					holder.title = (TextView) convertView.findViewById(com.rennonor.R.id.title);
					holder.infoText = (TextView) convertView.findViewById(R.id.infoText);
					holder.info = (TextView) convertView.findViewById(R.id.info);
					holder.btnGo = (Button) convertView.findViewById(R.id.btnGo);
					convertView.setTag(holder);
				} else {
					holder = (LoanViewHolder) convertView.getTag();
				}
				// infoText receives the loan info, while both info and title show the loan title.
				holder.infoText.setText(loanData.getInfo());
				holder.info.setText(loanData.getTitle());
				holder.title.setText(loanData.getTitle());

				// Picasso loads the logo asynchronously into the recycled ImageView.
				Picasso.get().load(loanData.getLogoUrl()).into(holder.logo);

				// The listener is set on every bind, so a recycled button opens the URL of the
				// loan now shown in this row.
				holder.btnGo.setOnClickListener(v -> {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(loanData.getUrl()));
					context.startActivity(browserIntent);
				});
			} catch(Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
		return convertView;
	}

	/**
	 * Hands a remote PDF URL to whichever app handles application/pdf. If no such app exists,
	 * ActivityNotFoundException is caught and only printed.
	 */
	private void openPdfUrl(String feeReceiptUrl) {
		if(feeReceiptUrl != null) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.parse(feeReceiptUrl), "application/pdf");
			try {
				context.startActivity(i);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Caches the heading row's text view as the row's tag.
	 */
	static class LoanHeadingViewHolder {
		TextView loanHeadLine;
	}

	/**
	 * Caches a loan row's views as the row's tag.
	 */
	static class LoanViewHolder {
		ImageView logo;
		TextView title;
		TextView info, infoText;
		Button btnGo;
	}

	/**
	 * Fills the date badge. The input is first normalized with DateUtils.getFeesDate and then
	 * parsed as dd-MM-yyyy, so that output must follow this pattern. For example, day 05 of month
	 * 03 yields txtDate 5 and the default-locale short name of the third month. On a parse failure
	 * the method returns early and the badge keeps its previous text.
	 */
	private void showDueDate(String date, ViewHolder holder) {
		java.util.Date paidDate = null;
		try {
			paidDate = new SimpleDateFormat("dd-MM-yyyy").parse(DateUtils.getFeesDate(date));
		} catch (ParseException e) {
			e.printStackTrace();
			return;
		}
		Logger.logger("paidDate = " + paidDate);
		Calendar cal = Calendar.getInstance();
		cal.setTime(paidDate);
		String MMM = new SimpleDateFormat("MMM").format(paidDate);
		int dd = cal.get(Calendar.DAY_OF_MONTH);
		int yyyy = cal.get(Calendar.YEAR);
		holder.txtMonth.setText(""+MMM);
		holder.txtYear.setText(""+yyyy);
		holder.txtDate.setText(""+dd);
	}

	/**
	 * Caches a payment card's child views. It is created once per inflated row and stored as the
	 * view's tag.
	 */
	static class ViewHolder {
		TextView tvAmount;
		TextView tvDate;
		TextView tvPaid;
		TextView tvPaymentMethod;
		TextView tvPaymentMethodValue;
		CheckBox selectCheckBox;
		TextView convenienceFees, convenienceFeesValue;
		TextView lateFeeText, lateFeeValue;
		TextView txtDate, txtMonth, txtYear;
		Button btnReceipt;
		Button btnChallan;
		Button feesDetails;
		TextView installment;
		public CheckBox getCheckBox() {
			return selectCheckBox;
		}
		public void setCheckBox(CheckBox selectCheckBox) {
			this.selectCheckBox = selectCheckBox;
		}
		RelativeLayout layout1;
	}

	/**
	 * Starts the invoice download for the challan button.
	 */
	private void fetchAttachment(String mediaUrl) {
		mediaPath = null;
		File targetLocation = null;
		if (mediaPath != null) {
			targetLocation = new File(mediaPath);
			if (targetLocation != null && targetLocation.exists()) {
				showPdfFile(mediaPath);
			} else {
                if (!IOUtils.isConnectingToInternet(context)) {
                    AppRennonor.checkNetworkConnection(context);
                } else {
					new WallTask.FetchAttachMent(new WeakReference<>(context), pdfListener, loggedInUserId).execute(mediaUrl);
                }
			}
		} else {
			// With no connection it only calls AppRennonor.checkNetworkConnection. Otherwise
			// FetchAttachMent runs with a weak reference to the context and pdfListener as the
			// callback.
			if (!IOUtils.isConnectingToInternet(context)) {
				AppRennonor.checkNetworkConnection(context);
			} else {
				new WallTask.FetchAttachMent(new WeakReference<>(context), pdfListener, loggedInUserId).execute(mediaUrl);
			}
		}
	}

	/**
	 * Opens a local PDF in an external viewer. If the file does not exist, a file-not-exists toast
	 * is shown instead.
	 */
	private void showPdfFile(String pdfPath) {
		File file = new File(pdfPath);
		try {
			if (file.exists()) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);

					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(uri, "application/pdf");
					List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
					for (ResolveInfo resolveInfo : resInfoList) {
						String packageName = resolveInfo.activityInfo.packageName;
						context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
					}
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					context.startActivity(intent);
				} else {
					Uri path = Uri.fromFile(file);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(path, "application/pdf");
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(intent);
				}
			} else {
				Toast.makeText(context, context.getResources().getString(R.string.file_not_exists), Toast.LENGTH_SHORT).show();
			}
		} catch (ActivityNotFoundException e) {
			try {
				Intent intent = new Intent(context, MyPDFViewerActivity.class);
				intent.putExtra("net.sf.andpdf.extra.PDFFILENAME", pdfPath);
				Logger.logger("PDF PATH="+pdfPath);
				context.startActivity(intent);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rewrites the stored fees data for the selected child. Each payment whose id equals paymentId
	 * gets the local receipt path, and each FeesData receives the rebuilt payment list. The whole
	 * list is then serialized with Gson and saved back through prefs after each entry.
	 */
	private void storeFilePath(String filePath, long paymentId) {
		Logger.logger("payment id = " + paymentId);
		UserPreferenceManager prefs = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
		List<FeesData> feesDataList = prefs.getFeesChild(selectedChild.getId());
		for (int i = 0; i < feesDataList.size(); i++) {
			ArrayList<Payment> payments = new ArrayList<>();
			for (Payment payment : feesDataList.get(i).getPayments()) {
				if (payment.getId() == paymentId) {
					payment.setLocalFeeReceipt(filePath);
				}
				payments.add(payment);
			}
			feesDataList.get(i).setPayments(payments);
			prefs.setFeesChild(new Gson().toJson(feesDataList));
		}


		for (FeesData data : prefs.getFeesChild(0L)) {
			for (Payment payment : data.getPayments()) {
				Logger.logger("setLocalFeeReceipt id  = " + payment.getAmount() + " " + payment.getLocalFeeReceipt());

			}
		}
	}


	/**
	 * Receives the downloaded bytes and names the file Receipt_<paymentId>.pdf, using the
	 * paymentId from the latest challan tap. It creates the attachments directory if needed,
	 * writes the bytes, records the path in prefs and on tempPay, passes the file to
	 * BitmapUtils.scanFile, and finally opens it.
	 */
	CustomListener.GetRecordedVWeetListener pdfListener = new CustomListener.GetRecordedVWeetListener() {

		@Override
		public void onSuccess(byte[] fileContent, long id) {
			try {

				File directroy = new File(
						StorageUtil.INSTANCE.getExternalFilesDir().getPath() + "/School Diary/Media/School Diary Attachments/");
				if (!directroy.exists()) {
					directroy.mkdirs();
				}

				String filePath = StorageUtil.INSTANCE.getExternalFilesDir().getPath()
						+ "/School Diary/Media/School Diary Attachments/" + "Receipt_" + paymentId + ".pdf";

				File savedPdfPath = new File(filePath);
				FileOutputStream fos = new FileOutputStream(savedPdfPath);
				fos.write(fileContent);
				fos.flush();
				fos.close();


				storeFilePath(filePath, paymentId);
				try {
					tempPay.setLocalFeeReceipt(filePath);
					BitmapUtils.scanFile(context, filePath);
				} catch (Exception e) {
					e.printStackTrace();
				}
				showPdfFile(filePath);
			} catch (Exception e1) {
				e1.printStackTrace();
				Toast.makeText(context, context.getResources().getString(R.string.file_not_exists), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onError() {
		}
	};



	/**
	 * Returns the English ordinal suffix for a day of the month. 11, 12 and 13 take "th" even
	 * though they end in 1 to 3, so 21 gives "st", 22 gives "nd", 23 gives "rd" and 30 gives "th".
	 */
	private String getFormatedDay(int dd) {
		if (dd >= 11 && dd <= 13) {
			return "th";
		}
		switch (dd % 10) {
			case 1:
				return "st";
			case 2:
				return "nd";
			case 3:
				return "rd";
			default:
				return "th";
		}
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}


	/**
	 * Read by the checkbox click listener.
	 */
	private boolean selectAllStatus = false;
	/**
	 * When true, adds in one batch every payment that is neither already selected (by contains)
	 * nor marked "paid". For example, given payments A paid, B unpaid and already selected, and C
	 * unpaid, only C is added. Passing false only stores the flag, and VisiblePayOption is not
	 * called here.
	 */
	public void setAllChecked(boolean selectAllStatus) {

		this.selectAllStatus = selectAllStatus;

		if (selectAllStatus) {
			ArrayList<Payment> payments = new ArrayList<>();

			for (Payment payment : items) {
				if (!selectedPayments.contains(payment) && !"paid".equals(payment.getPaidStatus())) {
					payments.add(payment);
					Log.e("TAG","payments ="+ payments.size());
				}
			}

			if (payments.size() > 0) {
				selectedPayments.addAll(payments);
			}

			payments = new ArrayList<>();
			for (Payment payment : selectedPayments) {
			}
		}

	}


}
