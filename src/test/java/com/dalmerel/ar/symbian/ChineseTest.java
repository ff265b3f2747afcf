/*
 * Started with the zh-CN locale, the menu must draw its title, caption and all seven entries in
 * Chinese.
 */
package com.dalmerel.ar.symbian;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ChineseTest {

    @Test
    public void aChineseLocaleShowsTheChineseStrings() throws Exception {
        Phone.start("supports.video.capture", "true", "microedition.locale", "zh-CN");
        assertEquals("慧眼识书\n菜单\n扫描图书\n商标\n葡萄酒\n景点\nISBN查询\n关于我们\n退出\n",
            Phone.text(Phone.waitFor(MainScreen.class)));
    }
}
