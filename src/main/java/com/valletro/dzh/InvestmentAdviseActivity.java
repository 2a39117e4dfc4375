/*
 * Shows live stock picks for a bullish or bearish signal, with two chart patterns to choose from
 * on each side. The selection lives in settings. The left-margin value is 5 for bullish and 1 for
 * bearish. The top-margin value picks the bullish pattern and the bottom-margin value the bearish
 * one, with 8 for golden or death cross and 5 for head-and-shoulders. Each change saves settings,
 * animates the spacer views toward the chosen side and reloads picks under method "36".
 * requestData parses that reply into Tokens, and onDataReceived groups them into list rows.
 */
package com.valletro.dzh;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valletro.abci.hk.R;

import app.common.AppUtils;
import app.common.ChartSettingsStore;
import com.valletro.android.DataFeed;
import app.ui.adapter.LivePickAdapter;
import app.quote.Token;
import app.core.text.Tokenizer2;
import app.core.text.Tokenizers;

import java.util.List;
import java.util.Vector;

public class InvestmentAdviseActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Full height in pixels of a bullish spacer, set from 35dp in onCreate; the spacer heights are
     * always fractions of this value.
     */
    private int spaceHeight;

    View bullishSpaceTop, bullishSpaceBottom, bearishSpaceTop, bearishSpaceBottom;
    private View bullishArrow, bearishArrow;
    private LinearLayout bullishLayout, bearishLayout;
    private Button bullishUrlButton, bearishUrlButton, headShouldersBottomButton, goldenCrossButton, headShouldersTopButton, deathCrossButton;
    private Handler handler = new Handler();
    // Shifts the spacer weights step by step towards the selected side until it is fully open
    private Runnable layoutAnimator = new Runnable() {

        @Override
        public void run() {
            // Each run moves both bearish weights 20 toward the chosen side's end state and sizes
            // the bullish spacers to the complement. From weight 0, one step gives 20 and a ratio
            // of (100-20)/100 = 0.8, so the height is 0.8 × spaceHeight. Five runs cover 0 to 100.
            if (settings.getLeftMargin() == 5) {
                android.widget.LinearLayout.LayoutParams bearishTopParams = (android.widget.LinearLayout.LayoutParams) bearishSpaceTop.getLayoutParams();
                if (bearishTopParams.weight < 100f) {
                    bearishTopParams.weight += 20f;
                }
                bearishSpaceTop.setLayoutParams(bearishTopParams);
                float bearishToBullishRatio = (100f - bearishTopParams.weight) / 100f;

                android.widget.LinearLayout.LayoutParams bullishTopParams = (android.widget.LinearLayout.LayoutParams) bullishSpaceTop.getLayoutParams();
                bullishTopParams.height = (int) (spaceHeight * bearishToBullishRatio);
                bullishSpaceTop.setLayoutParams(bullishTopParams);

                android.widget.LinearLayout.LayoutParams bearishBottomParams = (android.widget.LinearLayout.LayoutParams) bearishSpaceBottom.getLayoutParams();
                // The bottom weight falls toward 0, so the bullish bottom spacer grows back to the
                // full spaceHeight.
                if (bearishBottomParams.weight > 0f) {
                    bearishBottomParams.weight -= 20f;
                }
                bearishSpaceBottom.setLayoutParams(bearishBottomParams);
                float bearishToBullishRatio2 = (100f - bearishBottomParams.weight) / 100f;

                android.widget.LinearLayout.LayoutParams bullishBottomParams = (android.widget.LinearLayout.LayoutParams) bullishSpaceBottom.getLayoutParams();
                bullishBottomParams.height = (int) (spaceHeight * bearishToBullishRatio2);
                bullishSpaceBottom.setLayoutParams(bullishBottomParams);
                // In this branch the top weight rises to 100, its ratio reaches 0 and the
                // re-posting stops.
                if (bearishToBullishRatio != 0f) {
                    // Re-posting queues the next step on the handler instead of looping inside
                    // this run, so control returns to the message loop between steps.
                    handler.post(layoutAnimator);
                }
            } else {
                // The bearish side is the mirror image: the top weight falls to 0 and the bottom
                // weight rises to 100. Here the stop test uses the bottom ratio, which reaches 0
                // at weight 100.
                android.widget.LinearLayout.LayoutParams bearishTopParams = (android.widget.LinearLayout.LayoutParams) bearishSpaceTop.getLayoutParams();
                if (bearishTopParams.weight > 0f) {
                    bearishTopParams.weight -= 20f;
                }
                bearishSpaceTop.setLayoutParams(bearishTopParams);
                float bearishToBullishRatio = (100f - bearishTopParams.weight) / 100f;

                android.widget.LinearLayout.LayoutParams bullishTopParams = (android.widget.LinearLayout.LayoutParams) bullishSpaceTop.getLayoutParams();
                bullishTopParams.height = (int) (spaceHeight * bearishToBullishRatio);
                bullishSpaceTop.setLayoutParams(bullishTopParams);

                android.widget.LinearLayout.LayoutParams bearishBottomParams = (android.widget.LinearLayout.LayoutParams) bearishSpaceBottom.getLayoutParams();
                if (bearishBottomParams.weight < 100f) {
                    bearishBottomParams.weight += 20f;
                }
                bearishSpaceBottom.setLayoutParams(bearishBottomParams);
                float bearishToBullishRatio2 = (100f - bearishBottomParams.weight) / 100f;

                android.widget.LinearLayout.LayoutParams bullishBottomParams = (android.widget.LinearLayout.LayoutParams) bullishSpaceBottom.getLayoutParams();
                bullishBottomParams.height = (int) (spaceHeight * bearishToBullishRatio2);
                bullishSpaceBottom.setLayoutParams(bullishBottomParams);
                if (bearishToBullishRatio2 != 0f) {
                    handler.post(layoutAnimator);
                }
            }
        }
    };

    private List<Token[]> picks;
    private ListView livePickListView;
    private LivePickAdapter livePickAdapter;
    /**
     * Number of picks per list row: 4 when orientation is 2, otherwise 3. onDataReceived fills
     * rows of exactly this width.
     */
    private int columnCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (((MWinner) getApplication()).getServerAddress() == null) {
            AppUtils.openMainMenu(this, 101, false);
            return;
        }

        setContentView(R.layout.investment_advise);
        super.initViews();

        // With the up-down colour setting 1, the direction icons switch to red for up and green
        // for down.
        if (settings.getUpDownColor() == 1) {
            findViewById(R.id.view_bullish_direction).setBackgroundResource(R.drawable.ia_red_up);
            findViewById(R.id.view_bearish_direction).setBackgroundResource(R.drawable.ia_green_down);
        }

        columnCount = (orientation == 2) ? 4 : 3;
        bullishArrow = findViewById(R.id.view_bullish_arrow);
        bearishArrow = findViewById(R.id.view_bearish_arrow);
        bullishSpaceTop = findViewById(R.id.view_bullish_space_top);
        bullishSpaceBottom = findViewById(R.id.view_bullish_space_bottom);
        bearishSpaceTop = findViewById(R.id.view_bearish_space_top);
        bearishSpaceBottom = findViewById(R.id.view_bearish_space_bottom);
        bullishLayout = (LinearLayout) findViewById(R.id.layout_bullish);
        bearishLayout = (LinearLayout) findViewById(R.id.layout_bearish);
        bullishLayout.setOnClickListener(this);
        bearishLayout.setOnClickListener(this);
        bullishUrlButton = (Button) findViewById(R.id.button_bullish_url);
        bearishUrlButton = (Button) findViewById(R.id.button_bearish_url);
        bullishUrlButton.setOnClickListener(this);
        bearishUrlButton.setOnClickListener(this);
        headShouldersBottomButton = (Button) findViewById(R.id.button_head_shoulders_bottom);
        goldenCrossButton = (Button) findViewById(R.id.button_golden_cross);
        headShouldersTopButton = (Button) findViewById(R.id.button_head_shoulders_top);
        deathCrossButton = (Button) findViewById(R.id.button_death_cross);
        headShouldersBottomButton.setOnClickListener(this);
        goldenCrossButton.setOnClickListener(this);
        headShouldersTopButton.setOnClickListener(this);
        deathCrossButton.setOnClickListener(this);

        picks = new Vector<Token[]>();
        livePickAdapter = new LivePickAdapter(this, picks, settings, this);
        livePickListView = (ListView) findViewById(R.id.list_view_live_pick);

        ((MWinner) getApplication()).isLoggedIn();

        livePickListView.setAdapter(livePickAdapter);
        // Converts 35dp to pixels for the current display, so the spacer heights scale with screen
        // density.
        spaceHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, getResources().getDisplayMetrics());

        android.widget.LinearLayout.LayoutParams bearishTopParams;
        android.widget.LinearLayout.LayoutParams bearishBottomParams;
        // Sets the end state directly, without animation. Bullish gives top weight 100, so the
        // bullish top spacer height is 0, and bottom weight 0, so the bullish bottom spacer has
        // the full spaceHeight; bearish is the reverse. Later animations step from whatever state
        // this leaves.
        if (settings.getLeftMargin() == 5) {
            bearishTopParams = (android.widget.LinearLayout.LayoutParams) bearishSpaceTop.getLayoutParams();
            bearishTopParams.weight = 100f;
            bearishSpaceTop.setLayoutParams(bearishTopParams);
            float bearishToBullishRatio = (100f - bearishTopParams.weight) / 100f;

            android.widget.LinearLayout.LayoutParams bullishTopParams = (android.widget.LinearLayout.LayoutParams) bullishSpaceTop.getLayoutParams();
            bullishTopParams.height = (int) (spaceHeight * bearishToBullishRatio);
            bullishSpaceTop.setLayoutParams(bullishTopParams);

            bearishBottomParams = (android.widget.LinearLayout.LayoutParams) bearishSpaceBottom.getLayoutParams();
            bearishBottomParams.weight = 0f;
        } else {
            bearishTopParams = (android.widget.LinearLayout.LayoutParams) bearishSpaceTop.getLayoutParams();
            bearishTopParams.weight = 0f;
            bearishSpaceTop.setLayoutParams(bearishTopParams);
            float bearishToBullishRatio = (100f - bearishTopParams.weight) / 100f;

            android.widget.LinearLayout.LayoutParams bullishTopParams = (android.widget.LinearLayout.LayoutParams) bullishSpaceTop.getLayoutParams();
            bullishTopParams.height = (int) (spaceHeight * bearishToBullishRatio);
            bullishSpaceTop.setLayoutParams(bullishTopParams);

            bearishBottomParams = (android.widget.LinearLayout.LayoutParams) bearishSpaceBottom.getLayoutParams();
            bearishBottomParams.weight = 100f;
        }

        bearishSpaceBottom.setLayoutParams(bearishBottomParams);
        float bearishToBullishRatio = (100f - bearishBottomParams.weight) / 100f;

        android.widget.LinearLayout.LayoutParams bullishBottomParams = (android.widget.LinearLayout.LayoutParams) bullishSpaceBottom.getLayoutParams();
        bullishBottomParams.height = (int) (spaceHeight * bearishToBullishRatio);
        bullishSpaceBottom.setLayoutParams(bullishBottomParams);

        loadLivePicks();

        reportPageView();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Dropping pending posts stops the animator from re-running after the activity is gone.
        handler.removeCallbacks(layoutAnimator);
    }

    private void reportPageView() {
        String pageName;
        // The page name follows the selected side and pattern: bullish with 8 is golden cross,
        // bearish with 8 is death cross, and the other values give the head-and-shoulders names.
        if (settings.getLeftMargin() == 5) {
            if (settings.getTopMargin() == 8) {
                pageName = "ia_goldencross";
            } else {
                pageName = "ia_headshouldersbottom";
            }
        } else {
            if (settings.getBottomMargin() == 8) {
                pageName = "ia_deathcross";
            } else {
                pageName = "ia_headshoulderstop";
            }
        }

        pageName = AppUtils.getLayoutSuffix(getApplication(), settings.getLanguage(), false, true, true) + pageName;
        AppUtils.noopContext(this, pageName);
        super.setPageName(pageName);
    }

    @Override
    public List<?> requestData(String method, String result) {
        Vector<Token> v = new Vector<Token>();

        if (method.equals("36")) { // Live Pick
            // The reply is read as a first "#" field t, then a second "#" field holding
            // "|"-separated segments. A t that is null, empty, "1" or "2" yields an empty list.
            // The first segment is "d;c", and each later segment becomes one Token tagged with d,
            // t and count c; for example "X#D;8|a|b" gives two Tokens with count 8.
            Tokenizer2 st = Tokenizers.tokenize(result, "#");
            String t = st.nextToken();
            String d = "";
            int c = 5;

            if (t != null && !t.equals("") && !t.equals("1") && !t.equals("2")) {
                st = Tokenizers.tokenize(st.nextToken(), "|");

                if (st.hasMoreTokens()) {
                    Tokenizer2 stInner = Tokenizers.tokenize(st.nextToken(), ";");
                    d = stInner.nextToken();
                    // A non-numeric count here throws NumberFormatException out of requestData.
                    c = Integer.parseInt(stInner.nextToken());
                }

                while (st.hasMoreTokens()) {
                    String row = st.nextToken();
                    Token obj = new Token(row);
                    obj.setPlaceholderA(d);
                    obj.setPlaceholderB(t);
                    obj.setCount(c);
                    v.add(obj);
                }
            }
        } else {
            // Any other method returns null rather than an empty list.
            return null;
        }

        return v;
    }

    @Override
    public void onDataReceived(String method, List<?> data) {
        if (method.equals("36")) {
            picks.clear();

            if (data != null) {
                // Packs Tokens into rows of columnCount, starting a new array each time count
                // wraps to 0. With 7 Tokens and 3 columns the rows hold 3, 3 and 1 Tokens, and the
                // last row's other two slots stay null.
                int count = 0;
                for (int i = 0; i < data.size(); i++) {
                    if (count == 0) {
                        Token[] row = new Token[columnCount];
                        picks.add(row);
                    }

                    picks.get(picks.size() - 1)[count] = (Token) data.get(i);
                    count++;

                    if (count == columnCount) {
                        count = 0;
                    }
                }
            }

            livePickAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.layout_bullish:
            // A side tap acts only when the side changes. The stored pattern for that side is
            // kept, so the reload uses that side's last pattern.
            if (settings.getLeftMargin() != 5) {
                settings.setLeftMargin(5);
        	ChartSettingsStore.saveSignalSelection(this, settings);
                // Removing any queued step before posting keeps a single animation chain running,
                // so a quick second tap cannot double the step rate.
                handler.removeCallbacks(layoutAnimator);
                handler.post(layoutAnimator);
        	loadLivePicks();
        	super.applyAdSettings(2, false);
        	reportPageView();
            }
            return;
        case R.id.layout_bearish:
            if (settings.getLeftMargin() != 1) {
                settings.setLeftMargin(1);
        	ChartSettingsStore.saveSignalSelection(this, settings);
                handler.removeCallbacks(layoutAnimator);
                handler.post(layoutAnimator);
        	loadLivePicks();
        	super.applyAdSettings(2, false);
        	reportPageView();
            }
            return;
        case R.id.button_bullish_url:
            // Opens the bullish-side (5) web page through an ACTION_VIEW intent, handled by
            // whichever app resolves the URL.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(DataFeed.getLivePickWebUrl(settings.getLanguage(), 5))));

            String pageName = AppUtils.getLayoutSuffix(getApplication(), settings.getLanguage(), false, true, true) + "ia_web";
            AppUtils.noopContext(this, pageName);
            super.setPageName(pageName);
            return;
        case R.id.button_bearish_url:
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(DataFeed.getLivePickWebUrl(settings.getLanguage(), 1))));
            pageName = AppUtils.getLayoutSuffix(getApplication(), settings.getLanguage(), false, true, true) + "ia_web";
            AppUtils.noopContext(this, pageName);
            super.setPageName(pageName);
            return;
        case R.id.button_head_shoulders_bottom:
            // Each pattern button returns early when its side and pattern are already selected.
            // Otherwise it sets both values and falls through to the shared refresh after the
            // switch.
            if ((settings.getLeftMargin() == 5) && (settings.getTopMargin() == 5)) {
                return;
            }
            settings.setTopMargin(5);
            settings.setLeftMargin(5);
            break;
        case R.id.button_golden_cross:
            if ((settings.getLeftMargin() == 5) && (settings.getTopMargin() == 8)) {
                return;
            }
            settings.setTopMargin(8);
            settings.setLeftMargin(5);
            break;
        case R.id.button_head_shoulders_top:
            if ((settings.getLeftMargin() == 1) && (settings.getBottomMargin() == 5)) {
                return;
            }
            settings.setBottomMargin(5);
            settings.setLeftMargin(1);
            break;
        case R.id.button_death_cross:
            if ((settings.getLeftMargin() == 1) && (settings.getBottomMargin() == 8)) {
                return;
            }
            settings.setBottomMargin(8);
            settings.setLeftMargin(1);
            break;
        case R.id.layout_live_pick_1:
        case R.id.layout_live_pick_2:
        case R.id.layout_live_pick_3:
        case R.id.layout_live_pick_4:
            // Reads the pick's Token from the tag of the tapped cell view and passes it serialized
            // under "message", where InvestmentAdviseChartActivity reads it.
            Token token = (Token) view.getTag();
            Bundle bundle = new Bundle();
            bundle.putSerializable("message", token);
            AppUtils.startActivityWithExtras(this, InvestmentAdviseChartActivity.class, true, bundle);
            return;
        default:
            // Any other view, for example the base screen's own controls, goes to BaseActivity's
            // handler.
            super.onClick(view);
            return;
        }

	// This is the shared tail for the pattern buttons. When the side did not change, the animator
	// still runs once, finds its weights already at the limit, and stops because the ratio is
	// already 0.
	ChartSettingsStore.saveSignalSelection(this, settings);
        handler.removeCallbacks(layoutAnimator);
        handler.post(layoutAnimator);
        loadLivePicks();
        super.applyAdSettings(2, false);
        reportPageView();
    }

    private void loadLivePicks() {
        // Clearing and notifying first empties the list while the new request is in flight.
        picks.clear();
        livePickAdapter.notifyDataSetChanged();
        int count;

        if (settings.getLeftMargin() == 5) {
            bullishArrow.setBackgroundResource(R.drawable.ia_arrow_open);
            bearishArrow.setBackgroundResource(R.drawable.ia_arrow_close);
            // The request count is the selected side's pattern value: top margin for bullish,
            // bottom margin for bearish.
            count = settings.getTopMargin();
        } else {
            bullishArrow.setBackgroundResource(R.drawable.ia_arrow_close);
            bearishArrow.setBackgroundResource(R.drawable.ia_arrow_open);
            count = settings.getBottomMargin();
        }

        loadingDialog.show();
        requestTask = new RequestTask();
        requestTask.execute(new String[] { "36", DataFeed.getLivePickUrl(settings.getLanguage(), settings.getLeftMargin(), count) });
    }
}
