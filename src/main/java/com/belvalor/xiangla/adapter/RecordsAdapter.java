/*
 * Binds each CardBlessingHistory to a sent-records row with the card name, the bound number and up
 * to three blessing previews, each labeled with its age from Utils.getPeriod. The web icon opens
 * HistoryWebview with the card's name and URL. Tapping a preview opens ViewBlessingsActivity at
 * that preview's index through viewPics. When the card's total is 3 or more, sendRequest first
 * fetches the card's records ("getCardRecords", page size 1000), and viewPics uses the fetched
 * list instead of the row's own list. The more icon appears only when the total exceeds 3.
 */
package com.belvalor.xiangla.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.api.DialogTaskExcutor;
import com.belvalor.xiangla.api.beans.ApiRequest;
import com.belvalor.xiangla.api.beans.ApiResponse;
import com.belvalor.xiangla.api.beans.Blessing;
import com.belvalor.xiangla.api.beans.CardBlessingHistory;
import com.belvalor.xiangla.api.beans.CardBlessingRequest;
import com.belvalor.xiangla.api.beans.ResultResponse;
import com.belvalor.xiangla.ui.HistoryWebview;
import com.belvalor.xiangla.ui.ViewBlessingsActivity;
import com.belvalor.xiangla.util.Utils;
import com.belvalor.xiangla.widget.RemoteImageView;

import java.util.ArrayList;

/**
 * 发送记录逻辑
 * 
 */
public class RecordsAdapter extends ListAdapter<CardBlessingHistory> {

    public RecordsAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView =
                    LayoutInflater.from(mContext).inflate(R.layout.send_records_item, null);
        }

        // Captured as final so every listener in this row refers to this card even after the view
        // is recycled for another one.
        final CardBlessingHistory records = mList.get(position);
        TextView namTv = (TextView) convertView.findViewById(R.id.records_item_card_name);
        TextView phoneTv = (TextView) convertView.findViewById(R.id.records_item_phone_number);
        ImageView toWebIv = (ImageView) convertView.findViewById(R.id.records_item_to_web_iv);
        ImageView moreIv = (ImageView) convertView.findViewById(R.id.records_item_more_iv);
        RemoteImageView screen1Iv =
                (RemoteImageView) convertView.findViewById(R.id.records_item_screen1_iv);
        TextView screen1Tv = (TextView) convertView.findViewById(R.id.records_item_screen1_tv);
        RemoteImageView screen2Iv =
                (RemoteImageView) convertView.findViewById(R.id.records_item_screen2_iv);
        TextView screen2Tv = (TextView) convertView.findViewById(R.id.records_item_screen2_tv);
        RemoteImageView screen3Iv =
                (RemoteImageView) convertView.findViewById(R.id.records_item_screen3_iv);
        TextView screen3Tv = (TextView) convertView.findViewById(R.id.records_item_screen3_tv);

        namTv.setText(records.getCardName());
        phoneTv.setText(records.getBindingNumber());

        // A card without a blessing list shows no previews, like one with an empty list.
        final ArrayList<Blessing> blessings = records.getBlessingList() != null
                ? records.getBlessingList() : new ArrayList<Blessing>();

        /* 展开网页 */
        toWebIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, HistoryWebview.class);
                intent.putExtra("cardName", records.getCardName());
                intent.putExtra("cardUrl", records.getCardUrl());
                mContext.startActivity(intent);
            }
        });

        // 显示图片
        if (blessings != null) {
            // Each of the three slots is shown only when the list has more entries than its index;
            // otherwise it becomes INVISIBLE. This keeps the row height fixed and hides previews
            // left over from a recycled row.
            if (blessings.size() > 0) {
                screen1Iv.setVisibility(View.VISIBLE);
                screen1Tv.setVisibility(View.VISIBLE);
                Blessing blessing = blessings.get(0);
                screen1Iv.setImageUrl(blessing.getPreviewPicture());
                screen1Tv.setText(Utils.getPeriod((blessing.getCreatedTime())));
                // 查看祝福图片
                screen1Iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With a total under 3 the row's own list is used directly, for example
                        // total 2 calls viewPics(0, records). With total 5, sendRequest fetches
                        // the records first.
                        if (records.getTotal() < 3) {
                            viewPics(0, records);
                        } else {
                            sendRequest(records.getCardId(), 0);
                        }
                    }
                });
            } else {
                screen1Iv.setVisibility(View.INVISIBLE);
                screen1Tv.setVisibility(View.INVISIBLE);
            }

            if (blessings.size() > 1) {
                screen2Iv.setVisibility(View.VISIBLE);
                screen2Tv.setVisibility(View.VISIBLE);
                Blessing blessing = blessings.get(1);
                screen2Iv.setImageUrl(blessing.getPreviewPicture());
                screen2Tv.setText(Utils.getPeriod((blessing.getCreatedTime())));
                // 查看祝福图片
                screen2Iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same rule as the first slot, opening the viewer at index 1.
                        if (records.getTotal() < 3) {
                            viewPics(1, records);
                        } else {
                            sendRequest(records.getCardId(), 1);
                        }
                    }
                });
            } else {
                screen2Iv.setVisibility(View.INVISIBLE);
                screen2Tv.setVisibility(View.INVISIBLE);
            }

            if (blessings.size() > 2) {
                screen3Iv.setVisibility(View.VISIBLE);
                screen3Tv.setVisibility(View.VISIBLE);
                Blessing blessing = blessings.get(2);
                screen3Iv.setImageUrl(blessing.getPreviewPicture());
                screen3Tv.setText(Utils.getPeriod((blessing.getCreatedTime())));
                // 查看祝福图片
                screen3Iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same rule as the first slot, opening the viewer at index 2.
                        if (records.getTotal() < 3) {
                            viewPics(2, records);
                        } else {
                            sendRequest(records.getCardId(), 2);
                        }
                    }
                });
            } else {
                screen3Iv.setVisibility(View.INVISIBLE);
                screen3Tv.setVisibility(View.INVISIBLE);
            }

            // A total of exactly 3 hides the more icon, although tapping a preview still goes
            // through the fetch.
            if (records.getTotal() > 3) {
                moreIv.setVisibility(View.VISIBLE);
                moreIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the viewer at index 3, the first blessing after the three
                        // previews, which requires the fetched list.
                        sendRequest(records.getCardId(), 3);
                    }
                });
            } else {
                moreIv.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }

    private void sendRequest(String cardId, final int index) {
        CardBlessingRequest request = new CardBlessingRequest();
        request.setCardId(cardId);
        request.setMethodName("getCardRecords");
        // A page size of 1000 asks for the card's records in one page, so the viewer receives them
        // all in a single list.
        request.setPageSize(1000);

        DialogTaskExcutor.executeTask(mContext, request, new DialogTaskExcutor.TaskResultPicker() {
            @Override
            public void onPrepareExecute(ApiRequest request) {
            }

            @SuppressWarnings("unchecked")
            @Override
            public void doStuffWithResult(ApiRequest request, ApiResponse result) {
                ResultResponse<CardBlessingHistory> response =
                        (ResultResponse<CardBlessingHistory>) result;
                System.out.println("response");
                CardBlessingHistory records = response.getResult();
                // A null result opens nothing; errors and empty responses are ignored by the empty
                // callbacks.
                if (records != null) {
                    viewPics(index, records);
                }
            }

            @Override
            public void doStuffWithResponseError(ApiRequest request, String resultDesc) {
            }

            @Override
            public void doStuffWithNoResult(ApiRequest request) {
            }
        });
    }

    /**
     * Builds preview and detailed URL lists in blessing order, so an index selects the same
     * blessing in both lists and in the blessing extra. A null list starts no activity.
     */
    private void viewPics(int index, CardBlessingHistory records) {
        ArrayList<Blessing> blessings = records.getBlessingList();
        ArrayList<String> detailedUrls = new ArrayList<String>();
        ArrayList<String> previewUrls = new ArrayList<String>();
        if (blessings != null) {
            for (Blessing blessing : blessings) {
                detailedUrls.add(blessing.getDetailedPicture());
                previewUrls.add(blessing.getPreviewPicture());
            }
            // The activity is started for a result with request code 1 through a cast of mContext,
            // so the adapter must be created with an Activity.
            Intent intent = new Intent(mContext, ViewBlessingsActivity.class);
            intent.putExtra("index", index);
            intent.putExtra("cardId", records.getCardId());
            intent.putExtra("cardName", records.getCardName());
            intent.putExtra("previewImages", previewUrls);
            intent.putExtra("detailedImages", detailedUrls);
            intent.putExtra("blessing", blessings);
            ((Activity) mContext).startActivityForResult(intent, 1);
        }
    }
}
