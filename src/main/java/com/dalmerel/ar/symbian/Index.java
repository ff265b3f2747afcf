/*
 * Runs the MIDlet. At class load it picks Chinese or English for every label from the device
 * locale and builds the shared screens. startApp then stores the MIDlet and its Display in static
 * fields that every show method needs, so none of them may be called before startApp. The show
 * methods other than showAlert each build a new screen with the shared title and make it current,
 * and most also switch to full-screen mode. showAlert reuses one Alert for every message, and two
 * helpers report the platform and rescale images by nearest-neighbour sampling.
 */
package com.dalmerel.ar.symbian;

import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

/**
 * ImageSearch MIDlet
 */
public final class Index extends MIDlet
{
    /**
     * Falls back to "en-US" when the platform reports no locale, which gives English text.
     */
    private static String appLocale = System.getProperty("microedition.locale") == null ? "en-US"
                    : System.getProperty("microedition.locale");
    /**
     * Only a "zh-" prefix counts: "zh-CN" gives Chinese, while a bare "zh" or "en-US" gives
     * English. Every string below is fixed from this once, at class load.
     */
    final static boolean isChinese = appLocale == null ? false : appLocale.startsWith("zh-");

    final static String appTitle = isChinese ? "慧眼识书" : "2,000,000 Book Search";
    final static String exitCommandText = isChinese ? "退出" : "Exit";
    final static String backText = isChinese ? "返回" : "Back";
    final static String okText = isChinese ? "确定" : "Ok";
    final static String bookText = isChinese ? "图书" : "Book";
    final static String logoText = isChinese ? "商标" : "Logo";
    final static String wineText = isChinese ? "葡萄酒" : "Wine";
    final static String viewPointText = isChinese ? "景点" : "ViewPoint";
    final static String menuText = isChinese ? "菜单" : "Menu";
    final static String takePictureHint = isChinese ? "手机拍照,搜索网络..." : "take picture to search...";
    private static String exitConfirmText = isChinese ? "确定退出程序吗?" : "Exit ?";
    final static String useImageSearchText = isChinese ? "使用图片搜索互联网" : "Use picture to search online";
    final static String aboutUsText = isChinese ? "关于我们" : "AboutUs";
    final static String helpText = isChinese ? "帮助" : "Help";
    final static String shotBookText = isChinese ? "扫描图书" : "ShotBook";
    final static String searchIsbnText = isChinese ? "ISBN查询" : "Search ISBN";
    final static String updateText = isChinese ? "升级更新" : "Update";
    final static String exitMenuText = isChinese ? "退出" : "Exit";
    final static String resultsHeaderText = isChinese ? "结果如下：" : "Results:";
    final static String siteText = isChinese ? "进入网址" : "Site";
    final static String searchText = isChinese ? "查找" : "Search";
    final static String searchingText = isChinese ? "正在查找..." : "Searching...";
    final static String searchFailedText = isChinese ? "查找失败!" : "Search failed!";
    final static String analyzingText = isChinese ? "正在分析..." : "Analyzing...";

    /**
     * Unlike the strings above, these labels are not final. descLabel is prefixed directly to the
     * description in SearchResultScreen.setResult, so each label carries its own separator.
     */
    static String authorLabel = isChinese ? "作者：" : "Author:";
    static String publisherLabel = isChinese ? "出版社：" : "Publisher:";
    static String publishDateLabel = isChinese ? "出版日期：" : "PublishDate:";
    static String wordCountLabel = isChinese ? "字数：" : "Words";
    static String editionLabel = isChinese ? "版次：" : "Edition:";
    static String pagesLabel = isChinese ? "页数：" : "Pages";
    static String printDateLabel = isChinese ? "印刷时间：" : "PrintDate:";
    static String formatLabel = isChinese ? "开本：" : "Format:";
    static String printEditionLabel = isChinese ? "印次：" : "PrintEdition:";
    static String paperLabel = isChinese ? "纸张：" : "Paper";
    static String isbnLabel = isChinese ? "ISBN：" : "ISBN:";
    static String buildLabel = isChinese ? "包装：" : "Build:";
    static String priceLabel = isChinese ? "定价：" : "Price:";
    static String categoryLabel = isChinese ? "分类：" : "Category:";
    static String ratingLabel = isChinese ? "综合评分：" : "Rating:";
    static String descLabel = isChinese ? "简介：" : "Desc:";
    static String unitLabel = isChinese ? "规格：" : "Unit:";
    static String countryLabel = isChinese ? "国家：" : "Country:";


    static Hashtable cache = new Hashtable();
    static MIDlet midlet;
    static Display display;

    /**
     * One instance of each is shared by every exit-confirm alert built in showExitConfirm.
     */
    final static Command backCommand = new Command(backText, Command.BACK, 1);
    final static Command okCommand = new Command(okText, Command.OK, 1);

    // let's see if we can currently do a videocapture
    final static boolean videoCaptureSupported =
        "TRUE".equalsIgnoreCase(System.getProperty("supports.video.capture"));

    /**
     * Its height sets the cropped header and footer heights in startApp and the row spacing in
     * SearchResultScreen.
     */
    static Font labelFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);

    /**
     * Built at class load, before startApp has set display. startApp crops its header and footer
     * images, and SearchResultScreen reads those images to draw its own bars.
     */
    static MainScreen mainScreen = new MainScreen();

    /**
     * A single photo screen serves every capture; PhotoResultHandler refills this instance each
     * time rather than creating a new one.
     */
    static PhotoScreen photoScreen  = new PhotoScreen();

    /**
     * Reused by showAlert, so a second call changes the text of an alert that may still be on
     * screen.
     */
    private static Alert alertDialog = new Alert("");

    /**
     * Given to each SnapshotCanvas built in showCameraScreen.
     */
    private static PhotoResultHandler photoResultHandler = new PhotoResultHandler();

    protected final void destroyApp(boolean unconditional)
    {
    }

    protected final void pauseApp()
    {
        // Whatever screen was open when the app paused is left behind, and the main screen becomes
        // current.
        display.setCurrent(mainScreen);
    }

    protected final void startApp()
    {
        // The show methods and PhotoResultHandler read these statics. A later startApp after a
        // pause simply reassigns them.
        midlet = this;
        display = Display.getDisplay(midlet);

        mainScreen.setFullScreenMode(true);
        mainScreen.setTitle(appTitle);
        // Keeps only the top rows of each bar image: one font height plus 6 pixels, capped at the
        // image height. With a 14-pixel font, a 40-pixel image is cut to 20 rows. A later startApp
        // crops the cropped image to the same height, so it stays at 20.
        mainScreen.headerImage = Image.createImage(mainScreen.headerImage, 0, 0, mainScreen.headerImage.getWidth(),
                Math.min(labelFont.getHeight()+6, mainScreen.headerImage.getHeight()), Sprite.TRANS_NONE);

        mainScreen.footerImage = Image.createImage(mainScreen.footerImage, 0, 0, mainScreen.footerImage.getWidth(),
                Math.min(labelFont.getHeight()+6, mainScreen.footerImage.getHeight()), Sprite.TRANS_NONE);

        // There are three outcomes. Without capture support the error screen opens. With support
        // but the snapshot permission denied, a warning opens. Otherwise, including an unknown
        // permission answer (-1), the main screen opens.
        if(videoCaptureSupported){
            final String VIDEO_CAPTURE_PERMISSION = "javax.microedition.media.control.VideoControl.getSnapshot";
            // 0 means the permission is denied
            if(checkPermission(VIDEO_CAPTURE_PERMISSION) == 0)
            {
                ErrorScreen warningScreen = new ErrorScreen(mainScreen, isChinese ? "手机不支持图像的采集" : "Phone doesn't allow image capturing");
                display.setCurrent(warningScreen);
            }
            else
            {
                display.setCurrent(mainScreen);
            }
        }else{
            ErrorScreen errorScreen = new ErrorScreen(mainScreen,
                    isChinese ? "不支持快照,无法使用" : "Camera not suppot!Can't be used");
            display.setCurrent(errorScreen);
        }
    }

    /**
     * Builds a new alert on each call, and it stays until a command is chosen. What OK and Back do
     * is left to AlertCommandListener, which receives backScreen. The result is always true.
     */
    final static boolean showExitConfirm(Displayable backScreen){
        Alert exitConfirmAlert = new Alert(appTitle, exitConfirmText, null, AlertType.INFO);
        exitConfirmAlert.setTimeout(Alert.FOREVER);
        exitConfirmAlert.addCommand(okCommand);
        exitConfirmAlert.addCommand(backCommand);
        exitConfirmAlert.setCommandListener(new AlertCommandListener(backScreen));
        display.setCurrent(exitConfirmAlert);
        return true;
    }

    /**
     * Hands the raw result string to a new SearchResultCanvas and keeps backScreen for it, unlike
     * the three methods below.
     */
    final static void showSearchScreen(String searchResult, Displayable backScreen){

        SearchResultCanvas resultScreen  = new SearchResultCanvas();

        resultScreen.setTitle(appTitle);
        resultScreen.setFullScreenMode(true);

        resultScreen.parseResults(searchResult);
        resultScreen.setBackScreen(backScreen);

        display.setCurrent(resultScreen);
    }

    /**
     * The back screen is set to null, so the back key of SearchResultScreen leads to the main
     * screen whatever backScreen is passed here.
     */
    final static void showSearchResult(String searchResult, Displayable backScreen){

        SearchResultScreen resultScreen  = new SearchResultScreen();

        resultScreen.setTitle(appTitle);
        resultScreen.setFullScreenMode(true);

        resultScreen.setResult(searchResult);
        resultScreen.setBackScreen(null);//not need back

        display.setCurrent(resultScreen);
    }

    /**
     * The result string is parsed into a new ResultCanvas whose back screen is null.
     */
    final static void showDetailScreen(String searchResult, Displayable backScreen){

        ResultCanvas resultScreen  = new ResultCanvas();

        resultScreen.setTitle(appTitle);
        resultScreen.setFullScreenMode(true);

        resultScreen.parseResult(searchResult);
        resultScreen.setBackScreen(null);

        display.setCurrent(resultScreen);
    }

    /**
     * Takes the same steps as showSearchResult, so its back key also leads to the main screen.
     */
    final static void showInfoScreen(String searchResult, Displayable backScreen){

        SearchResultScreen resultScreen  = new SearchResultScreen();

        resultScreen.setTitle(appTitle);
        resultScreen.setFullScreenMode(true);

        resultScreen.setResult(searchResult);
        resultScreen.setBackScreen(null);

        display.setCurrent(resultScreen);
    }

    final static void showAboutScreen(Displayable backScreen){
        AboutCanvas aboutScreen  = new AboutCanvas(backScreen);
        aboutScreen.setTitle(appTitle);
        aboutScreen.setFullScreenMode(true);
        aboutScreen.loadLines();
        display.setCurrent(aboutScreen);
    }

    final static void showProgressScreen(Displayable backScreen){
        ProgressScreen pScreen  = new ProgressScreen(backScreen);
        pScreen.setTitle(appTitle);
        pScreen.setFullScreenMode(true);
        pScreen.start();
        display.setCurrent(pScreen);
    }


    final static void showIsbnScreen(Displayable backScreen){
        InputCanvas isbnScreen  = new InputCanvas(backScreen);
        isbnScreen.setTitle(appTitle);
        isbnScreen.setFullScreenMode(true);
        display.setCurrent(isbnScreen);
    }

    /**
     * Each camera screen gets the shared photoResultHandler as its callback; that handler's
     * onPhotoCaptured puts the photo bytes and a mode on the single photoScreen.
     */
    final static void showCameraScreen(Displayable backScreen, int hintMode){
        SnapshotCanvas cameraScreen  = new SnapshotCanvas(backScreen);
        cameraScreen.setTitle(appTitle);
        cameraScreen.setCallback(photoResultHandler);
        cameraScreen.setHintMode(hintMode);
        display.setCurrent(cameraScreen);
    }

    /**
     * Shows an alert message.
     *
     * @param title title of the alert dialog
     * @param message message of the alert
     * @param type type of the alert dialog
     *
     * @see javax.microedition.lcdui.Alert
     * @see javax.microedition.lcdui.AlertType
     */

    final static void showAlert(final String title, final String message, final AlertType type, final Displayable backScreen)
    {
        // The timeout is reset on every call, so the reused alert always waits for the user
        // instead of keeping a timeout set elsewhere.
        alertDialog.setTitle(title);
        alertDialog.setString(message);
        alertDialog.setType(type);
        alertDialog.setTimeout(Alert.FOREVER);
        if(backScreen!=null){
            // With a target, the display moves to backScreen once the alert is dismissed. Without one,
            // it returns to whatever was current before. setCurrent(alert, backScreen) shows the alert
            // at once, so it is queued as setCurrent(alert) is, behind a screen change asked for
            // before it, such as the one whose showNotify raises it.
            display.callSerially(new Runnable(){
                public void run(){
                    display.setCurrent(alertDialog,backScreen);
                }
            });
        }else{
            display.setCurrent(alertDialog);
        }

    }


    /**
     * Checks if the platform is based on S60.
     *
     * @return TRUE if platform is S60.
     */
    public static boolean isS60Platform()
    {
        // Takes the text before the first ';' and checks how it ends: "abcS60;rest" gives true,
        // while "abcS60" with no ';' gives false, as does an absent property.
        String platform = System.getProperty("microedition.platform");
        if (platform == null || platform.indexOf(";") == -1)
        {
            return false;
        }
        platform = platform.substring(0, platform.indexOf(";"));

        return platform.endsWith("S60");
    }


    /**
     * Scale an image from original size
     *
     * @param src the image to scale
     * @param width width of the scaled image
     * @param height height of the scaled image
     * @return the scaled image
     */
    public static Image scaleImage(final Image src, int width, int height)
    {
        // Each target pixel copies the source pixel at its coordinates scaled by source over
        // target size, rounded down. Scaling 100 pixels wide to 50, target x 10 reads source x
        // 10*100/50 = 20, and upscaling repeats pixels. Alpha is kept. Both sizes must be
        // positive, since createRGBImage rejects a zero width or height.
        final int sourceWidth = src.getWidth();
        final int sourceHeight = src.getHeight();
        int[] destination = new int[width*height];
        int[] source = new int[sourceWidth*sourceHeight];
        src.getRGB(source, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);
        for (int dy = 0; dy < height; dy++)
        {
            for (int dx = 0; dx < width; dx++)
            {
                destination[dx + (dy * width)] = source[(dx * sourceWidth / width) + ((dy * sourceHeight / height) * sourceWidth)];
            }
        }
        return Image.createRGBImage(destination, width, height, true);
    }

}
