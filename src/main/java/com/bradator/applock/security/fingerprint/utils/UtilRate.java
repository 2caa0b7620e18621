/*
 * Builds and shows a rating dialog with three choices, then sends the user either to an email
 * feedback chooser or to the app's store page. Clicking a choice hides the prompt, shows the
 * feedback button and records the choice in the static typeOption. The feedback button's listener
 * reads typeOption to decide what to launch and what to save under "RATE_GOOD_EXCELLENT" through
 * AppPreference. The top choice also plays a staggered star animation from startAnimationStar.
 */
package com.bradator.applock.security.fingerprint.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradator.applock.security.fingerprint.R;

public class UtilRate {
    /**
     * Shared by all click listeners of the dialog: 0 for the bad choice, 1 for good, 2 for
     * excellent. Being static, it keeps its value across dialogs and across calls of
     * showDialogRate.
     */
    public static int typeOption;

    public static void showDialogRate(final Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the layout's own shape visible around the
        // content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_rate_in_app_fa);
        // Back presses and outside taps don't close the dialog; only the close icon or a feedback
        // action dismisses it.
        dialog.setCancelable(false);
        dialog.findViewById(R.id.layout_star);
        final RelativeLayout layoutFeedback = dialog.findViewById(R.id.layout_feedback);
        CheckBox checkBox = dialog.findViewById(R.id.checkbox_rate_app);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the checkbox state under "EXTRA_CHECKED_SHOW_RATE" on every click: true
                // when checked, false when unchecked.
                boolean checked = ((CheckBox) v).isChecked();
                if (checked) {
                    AppPreference.getInstance(context).setKeyRate("EXTRA_CHECKED_SHOW_RATE", true);
                } else {
                    AppPreference.getInstance(context).setKeyRate("EXTRA_CHECKED_SHOW_RATE", false);
                }
            }
        });
        final TextView txtTitleTop = dialog.findViewById(R.id.txt_title_top);
        final TextView txtTitle1 = dialog.findViewById(R.id.txt_title_1);
        final TextView txtTitle2 = dialog.findViewById(R.id.txt_title_2);
        final ImageView imgBad = dialog.findViewById(R.id.img_bad);
        final ImageView imgGood = dialog.findViewById(R.id.img_good);
        final ImageView imgExcellent = dialog.findViewById(R.id.img_excellent);
        final ImageView imgClose = dialog.findViewById(R.id.img_close);
        LinearLayout layoutExcellent = dialog.findViewById(R.id.layout_excellent);
        final ImageView imgRate = dialog.findViewById(R.id.img_feedback);
        LinearLayout layoutGood = dialog.findViewById(R.id.layout_good);
        final TextView txtFeedback = dialog.findViewById(R.id.txt_feedback);
        LinearLayout layoutBad = dialog.findViewById(R.id.layout_bad);
        // Bad choice: swaps the top title for the two title lines and shows the feedback button.
        // It highlights only the bad icon by giving it its second drawable and resetting the other
        // two. It sets typeOption to 0 and fills in the help texts.
        layoutBad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtTitleTop.setVisibility(View.GONE);
                // v is the clicked choice layout, so the chosen option itself disappears.
                v.setVisibility(View.GONE);
                txtTitle1.setVisibility(View.VISIBLE);
                txtTitle2.setVisibility(View.VISIBLE);
                layoutFeedback.setVisibility(View.VISIBLE);
                imgBad.setImageResource(R.drawable.bad_2);
                imgGood.setImageResource(R.drawable.good);
                imgExcellent.setImageResource(R.drawable.excellent);
                typeOption = 0;
                txtTitle1.setText(context.getResources().getString(R.string.need_help));
                txtTitle2.setText(context.getResources().getString(R.string.dont_t_worry_we_are_here_to_help_you));
                imgRate.setImageResource(R.drawable.ic_help_feedback);
                txtFeedback.setText(context.getResources().getString(R.string.ask_for_help));
            }
        });
        // Good choice: same view swap as the bad choice, but it highlights the good icon and sets
        // typeOption to 1 with the suggestion texts.
        layoutGood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtTitleTop.setVisibility(View.GONE);
                v.setVisibility(View.GONE);
                txtTitle1.setVisibility(View.VISIBLE);
                txtTitle2.setVisibility(View.VISIBLE);
                layoutFeedback.setVisibility(View.VISIBLE);
                imgBad.setImageResource(R.drawable.bad);
                imgGood.setImageResource(R.drawable.good_2);
                imgExcellent.setImageResource(R.drawable.excellent);
                typeOption = 1;
                txtTitle1.setText(context.getResources().getString(R.string.give_suggestion));
                txtTitle2.setText(context.getResources().getString(R.string.content_give_suggestion));
                imgRate.setImageResource(R.drawable.ic_good_feedback);
                txtFeedback.setText(context.getResources().getString(R.string.send));
            }
        });
        // Excellent choice: highlights the excellent icon, sets typeOption to 2 with the thank-you
        // texts, and starts the star animation.
        layoutExcellent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtTitleTop.setVisibility(View.GONE);
                // Here the clicked layout stays visible, unlike the other two choices.
                v.setVisibility(View.VISIBLE);
                txtTitle1.setVisibility(View.VISIBLE);
                txtTitle2.setVisibility(View.VISIBLE);
                layoutFeedback.setVisibility(View.VISIBLE);
                imgBad.setImageResource(R.drawable.bad);
                imgGood.setImageResource(R.drawable.good);
                imgExcellent.setImageResource(R.drawable.excellent_2);
                typeOption = 2;
                txtTitle1.setText(context.getResources().getString(R.string.thank_you));
                txtTitle2.setText(context.getResources().getString(R.string.content_thank_you));
                imgRate.setImageResource(R.drawable.ic_rate_feedback);
                txtFeedback.setText(context.getResources().getString(R.string.give_5_stars));
                // The stars are looked up in this same dialog, so its layout must hold every star
                // view that startAnimationStar uses.
                startAnimationStar(context, dialog);
            }
        });
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        layoutFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each branch dismisses the dialog after acting; any typeOption other than 0 or 1
                // takes the store branch.
                if (typeOption == 0) {//help
                    showEmailFeedback(context, context.getResources().getString(R.string.ask_for_help));
                    // Asking for help stores false for "RATE_GOOD_EXCELLENT", while a suggestion
                    // or a store rating stores true.
                    AppPreference.getInstance(context).setKeyRate("RATE_GOOD_EXCELLENT", false);
                    dialog.dismiss();
                } else if (typeOption == 1) {//suggestion
                    showEmailFeedback(context, context.getResources().getString(R.string.give_suggestion));
                    AppPreference.getInstance(context).setKeyRate("RATE_GOOD_EXCELLENT", true);
                    dialog.dismiss();
                } else {//Rate Excellent
                    // The store page is opened for this app's own package name via an ACTION_VIEW
                    // intent.
                    final String appName = context.getPackageName();
                    Intent rateIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + appName));
                    context.startActivity(rateIntent);
                    AppPreference.getInstance(context).setKeyRate("RATE_GOOD_EXCELLENT", true);
                    dialog.dismiss();
                }

            }
        });
        dialog.show();
    }

    /**
     * Plays two rows of five star animations, each row staggered by 200 ms: the first star starts
     * at once and the fifth after 800 ms. Border animations go to the img_stars1 to img_stars5
     * views, and yellow ones to img_stars_1 to img_stars_5.
     */
    public static void startAnimationStar(final Context context, final Dialog dialog) {
        Animation scaleAnimStarsBorderFirst = AnimationUtils.loadAnimation(context, R.anim.scale_stars_border),
                scaleAnimStarsBorderSecond = AnimationUtils.loadAnimation(context, R.anim.scale_stars_border),
                scaleAnimStarsBorderThird = AnimationUtils.loadAnimation(context, R.anim.scale_stars_border),
                scaleAnimStarsBorderFour = AnimationUtils.loadAnimation(context, R.anim.scale_stars_border),
                scaleAnimStarsBorderFive = AnimationUtils.loadAnimation(context, R.anim.scale_stars_border),
                scaleAnimStarsYellowFirst = AnimationUtils.loadAnimation(context, R.anim.scale_stars_yellow),
                scaleAnimStarsYellowSecond = AnimationUtils.loadAnimation(context, R.anim.scale_stars_yellow),
                scaleAnimStarsYellowThird = AnimationUtils.loadAnimation(context, R.anim.scale_stars_yellow),
                scaleAnimStarsYellowFour = AnimationUtils.loadAnimation(context, R.anim.scale_stars_yellow),
                scaleAnimStarsYellowFive = AnimationUtils.loadAnimation(context, R.anim.scale_stars_yellow);
        Animation animFadeBorderOne = AnimationUtils.loadAnimation(context, R.anim.scale_stars_border);
        Animation animFadeBorderTwo = AnimationUtils.loadAnimation(context, R.anim.scale_stars_border);
        Animation animFadeBorderThree = AnimationUtils.loadAnimation(context, R.anim.scale_stars_border);

        ImageView imgStarTopAnim = dialog.findViewById(R.id.img_stars_1);
        Animation animFadeBorderFour = AnimationUtils.loadAnimation(context, R.anim.scale_stars_border);
        Animation animFadeYellowOne = AnimationUtils.loadAnimation(context, R.anim.scale_stars_yellow);
        ImageView imgStarTopAnim2 = dialog.findViewById(R.id.img_stars1);
        Animation animFadeYellowTwo = AnimationUtils.loadAnimation(context, R.anim.scale_stars_yellow);
        ImageView imgStarTopAnim3 = dialog.findViewById(R.id.img_stars_5);
        Animation animFadeYellowThree = AnimationUtils.loadAnimation(context, R.anim.scale_stars_yellow);
        ImageView imgStarTopAnim4 = dialog.findViewById(R.id.img_stars_4);
        Animation animFadeYellowFour = AnimationUtils.loadAnimation(context, R.anim.scale_stars_yellow);

        // Offsets are in milliseconds and belong to each Animation object, which is why every star
        // gets its own loaded instance instead of sharing one.
        scaleAnimStarsBorderSecond.setStartOffset(200);
        scaleAnimStarsBorderThird.setStartOffset(400);
        scaleAnimStarsBorderFour.setStartOffset(600);
        scaleAnimStarsBorderFive.setStartOffset(800);

        scaleAnimStarsYellowSecond.setStartOffset(200);
        scaleAnimStarsYellowThird.setStartOffset(400);
        scaleAnimStarsYellowFour.setStartOffset(600);
        scaleAnimStarsYellowFive.setStartOffset(800);

        ImageView imgStarBorder1 = dialog.findViewById(R.id.img_stars2);
        imgStarBorder1.startAnimation(scaleAnimStarsBorderSecond);

        ImageView imgStarBorder2 = dialog.findViewById(R.id.img_stars3);
        imgStarBorder2.startAnimation(scaleAnimStarsBorderThird);

        ImageView imgStarBorder3 = dialog.findViewById(R.id.img_stars4);
        imgStarBorder3.startAnimation(scaleAnimStarsBorderFour);

        ImageView imgStarBorder4 = dialog.findViewById(R.id.img_stars5);
        imgStarBorder4.startAnimation(scaleAnimStarsBorderFive);

        ImageView imgStarYellow1 = dialog.findViewById(R.id.img_stars_2);
        imgStarYellow1.startAnimation(scaleAnimStarsYellowSecond);

        ImageView imgStarYellow2 = dialog.findViewById(R.id.img_stars_3);
        imgStarYellow2.startAnimation(scaleAnimStarsYellowThird);

        // img_stars_4 and img_stars_5 complete the yellow row at 600 and 800 ms.
        imgStarTopAnim4.startAnimation(scaleAnimStarsYellowFour);

        imgStarTopAnim3.startAnimation(scaleAnimStarsYellowFive);

        // The first star of each row gets a freshly loaded animation with no offset, so it starts
        // immediately.
        imgStarTopAnim2.startAnimation(AnimationUtils.loadAnimation(context, R.anim.scale_stars_border));
        imgStarTopAnim.startAnimation(AnimationUtils.loadAnimation(context, R.anim.scale_stars_yellow));
    }

    /**
     * Opens a chooser for an email send intent limited to one mail app package. It fills in
     * recipients from Constants.MAIL_LIST, the given title as subject and an empty body. The
     * chooser heading is the title followed by a colon.
     */
    public static void showEmailFeedback(Context context, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type marks the intent as email, so only mail handlers match it.
        intent.setType("message/rfc822");
        intent.setPackage("com.google.android.gm");
        intent.putExtra(Intent.EXTRA_EMAIL, Constants.MAIL_LIST);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, "");
        context.startActivity(Intent.createChooser(intent, title + ":"));
    }
}
