/*
 * Shows a list of five menu rows whose clicks open other screens, store pages or a share chooser,
 * with a banner area under the list. onCreate wires the views, builds the premium and license
 * helpers, reads share texts from an XML asset into static fields, and calls loadAd. loadAd either
 * requests a banner or removes the banner container. The container shows a download placeholder
 * until the ad listener reports a load, then swaps in the ad. onResume rechecks the license, turns
 * ads off for premium users, and rebuilds the menu and its adapter each time the screen returns.
 */
package com.zenlator.RamadanTimes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ramadan.settings.PrayerPrefs;
import common.PremiumState;
import app.prayer.PrayerUtils;

/**
 * Menu screen with a banner ad or a download placeholder beneath it. The ad is shown only while
 * PrayerUtils.isAdsEnabled() is true, and a purchase clears that flag in onResume.
 */
public class More extends Activity {
    /**
     * Static texts filled by loadAboutContent from the asset XML; being static, they are shared by
     * every instance, outlive this screen, and stay null if parsing fails.
     */
    private static String emailSubject;
    private static String emailContent;
    private static String clipboardContent;
    /**
     * Raw list of MenuItem objects, rebuilt in onResume; its insertion order fixes which click
     * case each row triggers.
     */
    private ArrayList menuItems;
    private String developerUrl = "https://play.google.com/store/apps/developer?id=ExampleDeveloper";
    private String facebookUrl = "http://facebook.com/exampledeveloper";
    private ListView listView;
    private PrayerPrefs dataStore;
    // Add Mob Ads View
    private AdView adView;
    /**
     * Holds either downloadView or adView; loadAd removes it from its parent when ads are off.
     */
    LinearLayout adContainer;
    View downloadView;
    Dialog dialog;
    private LicenseChecker billingHelper;
    /** @see PremiumState */
    private PremiumState purchaseManager;
    private String userKey;

    /**
     * Set by the ad listener on a successful load; updateAdView reads it to choose between the ad
     * and the placeholder.
     */
    private boolean adLoaded = false;

    // Handles the copy and e-mail buttons of the share dialog
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A click on any other id skips both branches but still dismisses the dialog below.
            int id = view.getId();
            if (id == R.id.btn_copy) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Html.fromHtml turns the stored markup into styled text, so the clipboard gets
                // the rendered text and not the tags.
                clipboard.setPrimaryClip(ClipData.newPlainText("ramadanLabel", Html.fromHtml(getClipboardContent())));
                Toast.makeText(More.this, getString(R.string.copied_to_clipboard), Toast.LENGTH_SHORT).show();
            } else if (id == R.id.btn_email) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type asks the system for apps that handle e-mail messages.
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
                intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailContent));
                startActivity(intent);
            }
            dialog.dismiss();
        }
    };

    /**
     * Loads View w/Ad. This should be called after {@link #setContentView(int)}
     */
    private void loadAd() {
        if (PrayerUtils.isAdsEnabled()) {
            // A new AdView on each call; onCreate calls this once, so a single view lives until
            // onDestroy destroys it.
            adView = new AdView(this);
            String id = getResources().getString(R.string.ad_unit_id);
            adView.setAdUnitId(id);
            adView.setAdSize(AdSize.BANNER);

            //Call updateAdView to set it to the blank spaceholder
            updateAdView(adLoaded);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdFailedToLoad(LoadAdError errorCode) {
                }

                @Override
                public void onAdImpression() {
                }

                @Override
                public void onAdLoaded() {
                    // Only a successful load switches the container to the ad; the other callbacks
                    // leave the placeholder in place.
                    adLoaded = true;
                    updateAdView(adLoaded);
                }

                @Override
                public void onAdOpened() {
                }

            });

            AdRequest.Builder adBuilder = new AdRequest.Builder();
            AdRequest adRequest = adBuilder.build();
            adView.loadAd(adRequest);

        } else {
            ((ViewGroup) adContainer.getParent()).removeView(adContainer); // remove the adContainer layout from the ViewGroup
        }
    }

    private void loadAboutContent() {
        try {
            //Parsing About App Buttons Xml File
            AssetManager mngr = getAssets();
            // Any failure here or below, such as a missing asset or tag, lands in the outer catch
            // and leaves the static texts unchanged.
            InputStream fileInStream = mngr.open("about_app.xml");

            Node node;
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            Document doc;
            try {
                doc = docBuilder.parse(fileInStream);
            } finally {
                // The stream is closed whether or not parsing succeeds.
                fileInStream.close();
            }
            // Only the first Content element is read; any further ones are ignored.
            node = doc.getElementsByTagName("Content").item(0);

            if (node.getNodeType() == Node.ELEMENT_NODE) {
                //Parsing Of Email Subject
                Element ele = (Element) node;
                Element Email_Subject = (Element) ele.getElementsByTagName("EmailSubject").item(0);
                // item(0) takes the first child node, so the text must be the element's first
                // child; its value is trimmed of surrounding whitespace.
                Node emailSubjectNode = Email_Subject.getChildNodes().item(0);
                emailSubject = emailSubjectNode.getNodeValue().trim();

                //Parsing Of Email Content
                Element Email_Content = (Element) ele.getElementsByTagName("EmailContent").item(0);
                Node emailContentNode = Email_Content.getChildNodes().item(0);
                emailContent = emailContentNode.getNodeValue().trim();

                //Parsing Of Clipboard Content
                Element Clipboard_Content = (Element) ele.getElementsByTagName("ClipboardContent").item(0);
                Node clipboardContentNode = Clipboard_Content.getChildNodes().item(0);
                clipboardContent = clipboardContentNode.getNodeValue().trim();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Package-visible accessor for the static clipboard text; it returns null until
     * loadAboutContent has parsed it.
     */
    static String getClipboardContent() {
        return clipboardContent;
    }

    /**
     * Does nothing when a file already exists at outputFileName. Otherwise it copies the asset
     * into private app storage with MODE_PRIVATE, which overwrites. All exceptions are
     * swallowed, so a failed copy is silent.
     */
    public static void copyAssetToFile(Context context, String assetFileName, String outputFileName) {
        File outFile = new File(outputFileName);
        if (!outFile.exists()) {
            AssetManager assets = context.getAssets();
            try {
                assets.list("");
            } catch (IOException exception) {
                String message = exception.getMessage() + " " + assetFileName;
            }

            try {
                InputStream inputStream = assets.open(assetFileName);
                FileOutputStream outputStream = context.openFileOutput(outputFileName, Context.MODE_PRIVATE);
                copyStream(inputStream, outputStream);
                inputStream.close();
                outputStream.flush();
                outputStream.close();

            } catch (Exception exception) {
                String message = exception.getMessage();
            }

        }

    }

    public static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        // Copies in 1024-byte chunks until read returns -1; a 2500-byte stream gives writes of
        // 1024, 1024 and 452 bytes. Both streams are left open for the caller.
        byte[] nBytes = new byte[1024];
        int nLength = inputStream.read(nBytes);
        while (nLength != -1) {
            outputStream.write(nBytes, 0, nLength);
            nLength = inputStream.read(nBytes);
        }

    }

    private void openDeveloperPage(Context activity) {

        //Store page listing the developer's apps
        Intent intent2 = new Intent(Intent.ACTION_VIEW);
        // The market scheme opens the store app; when no app handles it, the catch retries the
        // same search as a web URL. The NEW_TASK flag lets a non-Activity context start it.
        intent2.setData(Uri.parse("market://search?q=pub:ExampleDeveloper"));
        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent2);
        } catch (ActivityNotFoundException e) {
            intent2.setData(Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDeveloper"));
            activity.startActivity(intent2);
        }
    }

    public static PackageInfo getPackageInfo(Context aContext) {
        PackageInfo pInfo = null;
        try {
            // Flags 0 requests only the basic package fields; on NameNotFoundException the trace
            // is printed and null is returned.
            pInfo = aContext.getPackageManager().getPackageInfo(aContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pInfo;
    }

    private void openQuranMajeedStore() {

        String packageName = "com.zenlator.QuranMajeed";

        try {
            // Same two-step pattern as openDeveloperPage: the store app first, then the web
            // listing on ActivityNotFoundException.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (android.content.ActivityNotFoundException anf) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));

        }
    }

    /**
     * Makes the container visible, or invisible for premium. removeAllViews runs before each
     * addView because adding a view that already has a parent throws IllegalStateException, and
     * this method can run more than once.
     */
    private void updateAdView(Boolean loadedStatus) {
        // INVISIBLE hides the container but keeps its space in the layout.
        adContainer.setVisibility(purchaseManager.isPremium() ? View.INVISIBLE : View.VISIBLE);
        if (loadedStatus) {
            //Ad was loaded add it to the view
            adContainer.removeAllViews();
            // Starting at alpha 0 and animating to 1 fades the ad in over 1000 ms.
            adView.setAlpha(0);
            adContainer.addView(adView);
            adView.animate().alpha(1).setDuration(1000);
        } else {
            // Ad hasn't loaded, so add space holder
            Button btnMain = (Button) downloadView.findViewById(R.id.btn_download_main);
            // The listener is set again on each call; setOnClickListener replaces the previous
            // one, so a click still opens one dialog.
            btnMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDownloadDialog();
                }
            });
            adContainer.removeAllViews();
            adContainer.addView(downloadView);
        }
    }

    private void refreshMenu() {
        // Writes the current epoch millis as text to the store and marks it synced, then resets
        // the adapter with the same menu list.
        dataStore.setMediaPlaying(String.valueOf(System.currentTimeMillis()));
        dataStore.markMediaSynced();
        listView.setAdapter(new MenuAdapter(this, menuItems));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);

        dataStore = new PrayerPrefs(this);

        listView = (ListView) findViewById(R.id.listView1);

        adContainer = (LinearLayout) findViewById(R.id.mainLayout);
        downloadView = getLayoutInflater().inflate(R.layout.download_quranmajeed, null);

        billingHelper = new LicenseChecker(Main.instance);
        purchaseManager = new PremiumState(this);

        loadAboutContent();
        userKey = PrayerUtils.getKeyString();

        // Runs last because loadAd calls updateAdView, which needs adContainer, downloadView and
        // purchaseManager from the lines above.
        loadAd();
    }


    @Override
    public void onDestroy() {
        // adView stays null when loadAd removed the container, hence the check.
        if (adView != null) adView.destroy();
        billingHelper.destroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Billing Helper
        billingHelper.start();
        // A stored premium flag skips the license check; otherwise a positive license answer is
        // saved as premium.
        if (!purchaseManager.isPremium() && billingHelper.isLicensed()) // We check with purchaseManager to see if we know already
            purchaseManager.setPremium(true);

        // Disabling ads here affects later loadAd calls and the visibility line below; a banner
        // already added is hidden by that line, not removed.
        if (purchaseManager.isPremium())
            PrayerUtils.setAdsEnabled(false);

        adContainer.setVisibility(PrayerUtils.isAdsEnabled() ? View.VISIBLE : View.INVISIBLE);

        // The list and adapter are rebuilt on every resume; row positions 0 to 4 follow this
        // insertion order and select the matching click case in getView.
        menuItems = new ArrayList();
        menuItems.add(new MenuItem(getString(R.string.about_app), R.drawable.about_app));
        menuItems.add(new MenuItem(getString(R.string.islamic_Dates), R.drawable.calender_icon));
        menuItems.add(new MenuItem(getString(R.string.about_developer), R.drawable.about_developer));
        menuItems.add(new MenuItem(getString(R.string.tell_friend), R.drawable.facebook_icon));
        menuItems.add(new MenuItem(getString(R.string.more_apps), R.drawable.ic_google));

        listView.setAdapter(new MenuAdapter(this, menuItems));


    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    public void showDownloadDialog()
    {
        // The Yes button opens the store listing; either button dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Download")
                .setMessage("Would you like to visit Play Store to download Quran Majeed App?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        openQuranMajeedStore();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Label text and icon resource for one menu row.
     */
    class MenuItem {
        private String label;
        int iconRes;

        public MenuItem(String label, int icon) {
            this.label = label;
            this.iconRes = icon;
        }

        public int getIconRes() {
            return iconRes;
        }

        public String getLabel() {
            return label;
        }
    }

    public class MenuAdapter extends BaseAdapter {

        private Activity activity;
        private ArrayList items;
        private LayoutInflater inflater = null;

        /**
         * The inflater is fetched once here and reused for every row.
         */
        public MenuAdapter(Activity activity, ArrayList items) {
            this.activity = activity;
            this.items = items;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Row count equals the list size, five as built in onResume.
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the MenuItem. Callers get an Integer.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View div = convertView;

            if (convertView == null) {
                // A recycled row is reused as is; its background, text, icon and listener are all
                // reset below, so no state from its previous position remains.
                div = inflater.inflate(R.layout.menu_listitem, null);
            }
            div.setBackgroundResource(R.drawable.divshadow);
            TextView title = (TextView) div.findViewById(R.id.textView1);
            ImageView icon = (ImageView) div.findViewById(R.id.imageView1);

            // Sets the shared tab index each time a row is bound, not only on click.
            Main.currentTab = 6;
            div.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // position is the row index captured when this row was bound, so the case
                    // matches the MenuItem at that index.
                    switch (position) {
                        case 0: //About App
                            overridePendingTransition(R.anim.left_in, R.anim.right_out);
                            Intent intent = new Intent(More.this, About_App.class);
                            startActivity(intent);
                            break;
                        case 1:
                            Intent intent2 = new Intent(More.this, IslamicDates.class);
                            // The tab extra is passed as the string "6", not as an int.
                            intent2.putExtra("tab", "6");
                            startActivity(intent2);
                            break;
                        case 2: // About Developer
                            openDeveloperPage(More.this);
                            break;

                        case 3: // Share App
                            String shareBodyText;
                            String shareBody;
                            shareBody = getString(R.string.app_name);
                            PackageInfo info = getPackageInfo(More.this);

                            // Spaces in the app name become underscores and .jpg is appended, so a
                            // name like "My App" yields "My_App.jpg", used as both the asset name
                            // and the output name.
                            String shareAssetFileName = shareBody.replace(' ', '_').concat(".jpg");
                            copyAssetToFile(getApplicationContext(), shareAssetFileName, shareAssetFileName);

                            // The store link is built from this app's own package name, taken from
                            // getPackageInfo.
                            shareBodyText = "Check out this application on the Google Play Store.\n\n"
                                    + "https://play.google.com/store/apps/details?id=" + info.packageName
                                    + "\n\n" + shareBody + " for Android";
                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");

                            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBodyText);
                            try {
                                // Use Intent.createChooser to give user the option
                                startActivity(Intent.createChooser(shareIntent, "Share App"));
                            } catch (android.content.ActivityNotFoundException ex) {
                                // Shown when no activity can handle the chooser.
                                Toast.makeText(More.this, "There are no client apps installed.", Toast.LENGTH_SHORT).show();
                            }

                            break;
                        case 4: // Facebook page
                            Intent intent3 = new Intent(More.this, About_WebView.class);
                            // Opens the page inside the app's web view screen, passing the address
                            // as the url extra.
                            intent3.putExtra("url", facebookUrl);
                            startActivity(intent3);
                            break;
                        case 5: // Remove ads
                            // Premium users only get ads turned off and the menu refreshed;
                            // non-premium users pause the license helper.
                            if (purchaseManager.isPremium()) {
                                PrayerUtils.setAdsEnabled(false);
                                refreshMenu();
                                Toast.makeText(More.this, "Already Purchased!", Toast.LENGTH_SHORT).show();
                            } else { // User has not purchased yet, go through the process
                                billingHelper.pause();

                            }
                            break;
                    }
                }
            });
            // The cast expects every list element to be a MenuItem, as onResume adds them.
            MenuItem item = (MenuItem) items.get(position);
            title.setText(item.getLabel());
            icon.setBackgroundResource(item.getIconRes());

            return div;
        }
    }
}
