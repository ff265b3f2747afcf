package com.dalmerel.ar.symbian;

import java.util.Vector;

public final class TextWrapper {
    /**
     * Splits text into pieces whose labelFont width fits containerWidth, cutting at the last
     * character that still fits. The last piece is measured with the text's last character, and
     * empty text yields an empty vector.
     */
    public static synchronized Vector wrapText(final String text,
        final int containerWidth) {
        final Vector lines = new Vector();

        int start = 0;
        int i = 1;
        for (; i <= text.length(); i++) {
            final int width = Index.labelFont.stringWidth(text
                .substring(start, i));
            if (width >= containerWidth) {
                if (width == containerWidth) {
                    lines.addElement(text.substring(start,
                        i));
                    start = i;
                    i++;
                }
                else if (width > containerWidth) {
                    lines.addElement(text.substring(start,
                        i - 1));
                    start = i - 1;
                    i = start + 1;
                }
            }

            if (i == text.length()) {
                lines.addElement(text.substring(start,
                    text.length()));
                break;
            }
        }
        return lines;
    }
}
