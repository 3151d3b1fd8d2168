/*
 * Carries a flat set of app appearance and configuration values, mostly strings (colors, fonts,
 * image references with companion date strings, app ids, links and slide menu styling), plus an
 * int account state, a force-login flag and a list of Tab objects, all reached through plain
 * getters and setters. It implements Parcelable: writeToParcel writes every field in one fixed
 * sequence, and the private Parcel constructor, reached through CREATOR, reads them back in that
 * same sequence. A Parcel stores values without names, so the two sequences have to match slot for
 * slot. A field added or moved in one must be added or moved at the same position in the other.
 */
package com.belvinor.parse;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Instances are mutable holders with no validation. Apart from setForceLogin, every setter stores
 * its argument as given, including null, and no getter derives or defaults a value.
 */
public class ThemeInfo implements Parcelable {

    private String version;
    /**
     * Starts as an empty string rather than null on a freshly built instance, as googleAnalyticsID
     * does. The Parcel constructor overwrites both with whatever was written, which is null if the
     * sending instance held null.
     */
    private String APIVersion = "";
    private String headerLogoIcon;
    private String headerLogoIcon2x;
    private String headerLogoIconDate;
    private String headerBGColor;
    private String headerColor;
    private String bgColor;
    private String titleFont;
    private String titleFontColor;
    private String bodyFontColor;
    private String bodyFont;
    private String menuCategoryBGColor;
    private String menuCategoryFont;
    private String menuCategoryFontColor;
    private String androidVersion;
    private String lastNotificationMssgRecievedDate;
    private String loadingThumbImage;
    private String loadingThumbImageDate;
    private String loadingDetailImage;
    private String loadingDetailImageDate;
    /**
     * Kept as a boolean although setForceLogin takes an int. It travels through the Parcel as a
     * single byte, written after all the string slots.
     */
    private boolean forceLogin;
    /**
     * Parcelled with writeInt/readInt in the slot between loadingDetailImageDate and accountEmail.
     * It stays 0 when never set.
     */
    private int accoutState;
    private String accountEmail;
    private String errorMssg;
    private String googleAnalyticsID = "";
    private String googlePlayUrl;
    private String fbAppId;
    private String twitterAppId;
    private String alcWebLink;
    private String layout;
    private String slideHeaderBG;
    private String slideHeaderFont;
    private String slideHeaderLine;
    private String slideCellBG;
    private String slideCellFont;
    private String slideCellLine;
    private String slideCellLineShadow;
    private String slideCellSelected;
    private String shareServerUrl;
    private String menuOrderServerUrl;
    private String admobID;
    private String admobToShow;
    private String privateModeToShow;
    /**
     * Null on an instance built with the no-arg constructor until setTabsList is called. An
     * instance rebuilt from a Parcel always has a list object, because the Parcel constructor
     * creates one before filling it.
     */
    private ArrayList<Tab> tabsList;


    /**
     * Used when the object is filled through setters. All fields except APIVersion and
     * googleAnalyticsID start as null, false or 0.
     */
    public ThemeInfo() {
    }

    /**
     * Rebuilds an instance by reading each value in exactly the order writeToParcel wrote it.
     * Being private, it is reached from outside the class through CREATOR.createFromParcel.
     */
    private ThemeInfo(Parcel in) {
        this.version = in.readString();
        this.APIVersion = in.readString();
        this.headerLogoIcon = in.readString();
        this.headerLogoIcon2x = in.readString();
        this.headerLogoIconDate = in.readString();
        this.headerBGColor = in.readString();
        this.headerColor = in.readString();
        this.bgColor = in.readString();
        this.titleFont = in.readString();
        this.titleFontColor = in.readString();
        this.bodyFontColor = in.readString();
        this.bodyFont = in.readString();
        this.menuCategoryBGColor = in.readString();
        this.menuCategoryFont = in.readString();
        this.menuCategoryFontColor = in.readString();
        this.androidVersion = in.readString();
        this.lastNotificationMssgRecievedDate = in.readString();
        this.loadingThumbImage = in.readString();
        this.loadingThumbImageDate = in.readString();
        this.loadingDetailImage = in.readString();
        this.loadingDetailImageDate = in.readString();
        // Read as an int at the same position where writeToParcel calls writeInt. Reading it with
        // another type, or moving it, would shift every later value into the wrong field.
        this.accoutState = in.readInt();
        this.accountEmail = in.readString();
        this.errorMssg = in.readString();
        this.googleAnalyticsID = in.readString();
        this.googlePlayUrl = in.readString();
        this.fbAppId = in.readString();
        this.twitterAppId = in.readString();
        this.alcWebLink = in.readString();
        this.layout = in.readString();
        this.slideHeaderBG = in.readString();
        this.slideHeaderFont = in.readString();
        this.slideHeaderLine = in.readString();
        this.slideCellBG = in.readString();
        this.slideCellFont = in.readString();
        this.slideCellLine = in.readString();
        this.slideCellLineShadow = in.readString();
        this.slideCellSelected = in.readString();
        this.shareServerUrl = in.readString();
        this.menuOrderServerUrl = in.readString();
        this.admobID = in.readString();
        this.admobToShow = in.readString();
        this.privateModeToShow = in.readString();
        // Decodes the byte written as 1 or 0; any nonzero byte becomes true.
        this.forceLogin = in.readByte() != 0;
        // readTypedList fills the list it is handed rather than returning one, so the list has to
        // exist first. Each element is rebuilt through Tab.CREATOR.
        this.tabsList = new ArrayList<Tab>();
        in.readTypedList(tabsList, Tab.CREATOR);
    }


    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getAPIVersion() {
        return APIVersion;
    }

    public void setAPIVersion(String APIVersion) {
        this.APIVersion = APIVersion;
    }

    public String getHeaderLogoIcon() {
        return headerLogoIcon;
    }

    public void setHeaderLogoIcon(String headerLogoIcon) {
        this.headerLogoIcon = headerLogoIcon;
    }

    public String getHeaderLogoIcon2x() {
        return headerLogoIcon2x;
    }

    public void setHeaderLogoIcon2x(String headerLogoIcon2x) {
        this.headerLogoIcon2x = headerLogoIcon2x;
    }

    public String getHeaderLogoIconDate() {
        return headerLogoIconDate;
    }

    public void setHeaderLogoIconDate(String headerLogoIconDate) {
        this.headerLogoIconDate = headerLogoIconDate;
    }

    public String getHeaderBGColor() {
        return headerBGColor;
    }

    public void setHeaderBGColor(String headerBGColor) {
        this.headerBGColor = headerBGColor;
    }

    public String getHeaderColor() {
        return headerColor;
    }

    public void setHeaderColor(String headerColor) {
        this.headerColor = headerColor;
    }

    public String getShareServerUrl() {
        return shareServerUrl;
    }

    public void setShareServerUrl(String shareServerUrl) {
        this.shareServerUrl = shareServerUrl;
    }

    public String getMenuOrderServerUrl() {
        return menuOrderServerUrl;
    }

    public void setMenuOrderServerUrl(String menuOrderServerUrl) {
        this.menuOrderServerUrl = menuOrderServerUrl;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public String getTitleFont() {
        return titleFont;
    }

    public void setTitleFont(String titleFont) {
        this.titleFont = titleFont;
    }

    public String getTitleFontColor() {
        return titleFontColor;
    }

    public void setTitleFontColor(String titleFontColor) {
        this.titleFontColor = titleFontColor;
    }

    public String getBodyFontColor() {
        return bodyFontColor;
    }

    public void setBodyFontColor(String bodyFontColor) {
        this.bodyFontColor = bodyFontColor;
    }

    public String getBodyFont() {
        return bodyFont;
    }

    public void setBodyFont(String bodyFont) {
        this.bodyFont = bodyFont;
    }

    public String getMenuCategoryBGColor() {
        return menuCategoryBGColor;
    }

    public void setMenuCategoryBGColor(String menuCategoryBGColor) {
        this.menuCategoryBGColor = menuCategoryBGColor;
    }

    public String getMenuCategoryFont() {
        return menuCategoryFont;
    }

    public void setMenuCategoryFont(String menuCategoryFont) {
        this.menuCategoryFont = menuCategoryFont;
    }

    public String getMenuCategoryFontColor() {
        return menuCategoryFontColor;
    }

    public void setMenuCategoryFontColor(String menuCategoryFontColor) {
        this.menuCategoryFontColor = menuCategoryFontColor;
    }

    public String getLoadingThumbImage() {
        return loadingThumbImage;
    }

    public void setLoadingThumbImage(String loadingThumbImage) {
        this.loadingThumbImage = loadingThumbImage;
    }

    public String getLoadingThumbImageDate() {
        return loadingThumbImageDate;
    }

    public void setLoadingThumbImageDate(String loadingThumbImageDate) {
        this.loadingThumbImageDate = loadingThumbImageDate;
    }

    public String getLoadingDetailImage() {
        return loadingDetailImage;
    }

    public void setLoadingDetailImage(String loadingDetailImage) {
        this.loadingDetailImage = loadingDetailImage;
    }

    public String getLoadingDetailImageDate() {
        return loadingDetailImageDate;
    }

    public void setLoadingDetailImageDate(String loadingDetailImageDate) {
        this.loadingDetailImageDate = loadingDetailImageDate;
    }

    /**
     * Returns the stored boolean directly, unlike setForceLogin, which takes an int.
     */
    public boolean getForceLogin() {
        return forceLogin;
    }

    /**
     * Only the value 1 turns the flag on: setForceLogin(1) gives true, while 0, 2 or -1 all give
     * false.
     */
    public void setForceLogin(int forceLogin) {
        this.forceLogin = forceLogin == 1;
    }

    public int getAccoutState() {
        return accoutState;
    }

    public void setAccoutState(int accoutState) {
        this.accoutState = accoutState;
    }

    public String getAccountEmail() {
        return accountEmail;
    }

    public void setAccountEmail(String accountEmail) {
        this.accountEmail = accountEmail;
    }

    public String getErrorMssg() {
        return errorMssg;
    }

    public void setErrorMssg(String errorMssg) {
        this.errorMssg = errorMssg;
    }

    public String getGooglePlayUrl() {
        return googlePlayUrl;
    }

    public void setGooglePlayUrl(String googlePlayUrl) {
        this.googlePlayUrl = googlePlayUrl;
    }

    /**
     * Backs onto the field androidVersion, even though the accessor pair is named
     * getAndroidAppVersion/setAndroidAppVersion.
     */
    public String getAndroidAppVersion() {
        return androidVersion;
    }

    public void setAndroidAppVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public String getLastNotificationMssgRecievedDate() {
        return lastNotificationMssgRecievedDate;
    }

    public void setLastNotificationMssgRecievedDate(String lastNotificationMssgRecievedDate) {
        this.lastNotificationMssgRecievedDate = lastNotificationMssgRecievedDate;
    }

    public String getGoogleAnalyticsID() {
        return googleAnalyticsID;
    }

    public void setGoogleAnalyticsID(String googleAnalyticsID) {
        this.googleAnalyticsID = googleAnalyticsID;
    }

    /**
     * Returns the held list itself, not a copy. Adding or removing tabs through the result changes
     * this object and what writeToParcel will write. It may be null, as noted on the field.
     */
    public ArrayList<Tab> getTabsList() {
        return tabsList;
    }

    /**
     * Keeps the given reference, so later changes the caller makes to that list show up here; null
     * is accepted.
     */
    public void setTabsList(ArrayList<Tab> tabsList) {
        this.tabsList = tabsList;
    }

    public String getFbAppId() {
        return fbAppId;
    }

    public void setFbAppId(String fbAppId) {
        this.fbAppId = fbAppId;
    }

    public String getTwitterAppId() {
        return twitterAppId;
    }

    public void setTwitterAppId(String twitterAppId) {
        this.twitterAppId = twitterAppId;
    }

    public String getAlcWebLink() {
        return alcWebLink;
    }

    public void setAlcWebLink(String alcWebLink) {
        this.alcWebLink = alcWebLink;
    }

    public String getLayout() {
        return layout;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    public String getSlideHeaderBG() {
        return slideHeaderBG;
    }

    public void setSlideHeaderBG(String slideHeaderBG) {
        this.slideHeaderBG = slideHeaderBG;
    }

    public String getSlideHeaderFont() {
        return slideHeaderFont;
    }

    public void setSlideHeaderFont(String slideHeaderFont) {
        this.slideHeaderFont = slideHeaderFont;
    }

    public String getSlideHeaderLine() {
        return slideHeaderLine;
    }

    public void setSlideHeaderLine(String slideHeaderLine) {
        this.slideHeaderLine = slideHeaderLine;
    }

    public String getSlideCellBG() {
        return slideCellBG;
    }

    public void setSlideCellBG(String slideCellBG) {
        this.slideCellBG = slideCellBG;
    }

    public String getSlideCellFont() {
        return slideCellFont;
    }

    public void setSlideCellFont(String slideCellFont) {
        this.slideCellFont = slideCellFont;
    }

    public String getSlideCellLine() {
        return slideCellLine;
    }

    public void setSlideCellLine(String slideCellLine) {
        this.slideCellLine = slideCellLine;
    }

    public String getSlideCellLineShadow() {
        return slideCellLineShadow;
    }

    public void setSlideCellLineShadow(String slideCellLineShadow) {
        this.slideCellLineShadow = slideCellLineShadow;
    }

    public String getSlideCellSelected() {
        return slideCellSelected;
    }

    public void setSlideCellSelected(String slideCellSelected) {
        this.slideCellSelected = slideCellSelected;
    }

    public String getAdmobID() {
        return admobID;
    }

    public void setAdmobID(String admobID) {
        this.admobID = admobID;
    }

    public String getAdmobToShow() {
        return admobToShow;
    }

    public void setAdmobToShow(String admobToShow) {
        this.admobToShow = admobToShow;
    }

    public String getPrivateModeToShow() {
        return privateModeToShow;
    }

    public void setPrivateModeToShow(String privateModeToShow) {
        this.privateModeToShow = privateModeToShow;
    }

    /**
     * Returning 0 declares no special contents such as file descriptors in what writeToParcel
     * emits.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field in the fixed order that the Parcel constructor mirrors, and flags is not
     * consulted. Strings are written as they are, so a null field comes back as null on the other
     * side.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.version);
        dest.writeString(this.APIVersion);
        dest.writeString(this.headerLogoIcon);
        dest.writeString(this.headerLogoIcon2x);
        dest.writeString(this.headerLogoIconDate);
        dest.writeString(this.headerBGColor);
        dest.writeString(this.headerColor);
        dest.writeString(this.bgColor);
        dest.writeString(this.titleFont);
        dest.writeString(this.titleFontColor);
        dest.writeString(this.bodyFontColor);
        dest.writeString(this.bodyFont);
        dest.writeString(this.menuCategoryBGColor);
        dest.writeString(this.menuCategoryFont);
        dest.writeString(this.menuCategoryFontColor);
        dest.writeString(this.androidVersion);
        dest.writeString(this.lastNotificationMssgRecievedDate);
        dest.writeString(this.loadingThumbImage);
        dest.writeString(this.loadingThumbImageDate);
        dest.writeString(this.loadingDetailImage);
        dest.writeString(this.loadingDetailImageDate);
        dest.writeInt(this.accoutState);
        dest.writeString(this.accountEmail);
        dest.writeString(this.errorMssg);
        dest.writeString(this.googleAnalyticsID);
        dest.writeString(this.googlePlayUrl);
        dest.writeString(this.fbAppId);
        dest.writeString(this.twitterAppId);
        dest.writeString(this.alcWebLink);
        dest.writeString(this.layout);
        dest.writeString(this.slideHeaderBG);
        dest.writeString(this.slideHeaderFont);
        dest.writeString(this.slideHeaderLine);
        dest.writeString(this.slideCellBG);
        dest.writeString(this.slideCellFont);
        dest.writeString(this.slideCellLine);
        dest.writeString(this.slideCellLineShadow);
        dest.writeString(this.slideCellSelected);
        dest.writeString(this.shareServerUrl);
        dest.writeString(this.menuOrderServerUrl);
        dest.writeString(this.admobID);
        dest.writeString(this.admobToShow);
        dest.writeString(this.privateModeToShow);
        // The flag is stored as byte 1 for true and 0 for false, and the Parcel constructor
        // decodes it with != 0.
        dest.writeByte((byte) (this.forceLogin ? 1 : 0));
        // Written last, after the flag byte. writeTypedList records the list size and then each
        // Tab through its own writeToParcel, and readTypedList in the constructor reverses this.
        dest.writeTypedList(this.tabsList);
    }


    /**
     * Android looks up this public static field by the name CREATOR when unparcelling a ThemeInfo.
     * createFromParcel delegates to the private constructor, and newArray supplies a typed array
     * whose slots start as null.
     */
    public static final Parcelable.Creator<ThemeInfo> CREATOR = new Parcelable.Creator<ThemeInfo>() {
        public ThemeInfo createFromParcel(Parcel in) {
            return new ThemeInfo(in);
        }

        public ThemeInfo[] newArray(int size) {
            return new ThemeInfo[size];
        }
    };

}
