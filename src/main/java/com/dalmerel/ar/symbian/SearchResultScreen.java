/*
 * Shows one search result as a scrolling text page. setResult parses a JSON array, keeps the name
 * and description of its first element as lines, remembers the wiki and image URLs, downloads the
 * image and wraps the lines to the screen width. paint draws two stacked bars at the top, then the
 * image and rows shifted by scrollOffset, a scroll thumb and soft-key labels, and records atTop
 * and atBottom. keyPressed reads those flags, so scrolling follows the last paint. setResult must
 * run before the first paint, because paint walks wrappedLines.
 */
package com.dalmerel.ar.symbian;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.json.JSONArray;
import org.json.JSONObject;

/** 
 * Class SearchResultScreen - searchResult query process 
 */   
public final class SearchResultScreen extends Canvas{

	/**
	 * When null, the back key returns to the main screen.
	 */
	private Displayable backScreen;

	/**
	 * Unwrapped lines from the last setResult, created on its first call and emptied on later
	 * calls.
	 */
	private Vector     lines;
	private int leftMargin = 5;
	/**
	 * Gap in pixels around the image and between rows; it is doubled to get the wrap width.
	 */
	private int padding    = 5;
	/**
	 * Recomputed from the top on every paint; it holds the y of the next row.
	 */
	private int textY;

    /**
     * Height of the image and every row, including rows not drawn, plus padding; the scroll thumb
     * is sized from it.
     */
    private int contentHeight;

    /**
     * Height between the top bars and the bottom soft-key row.
     */
    private int viewportHeight;

    private int scrollThumbHeight;
    private int scrollBarWidth;

    private int scrollBarX;
    private int scrollBarY;
    private int scrollRatio;

	/**
	 * Pixels the content has moved up. It is 0 at the top and grows more negative with each
	 * downward step. It never becomes positive, because upward scrolling stops once atTop is set.
	 */
	private int scrollOffset = 0;
	private int scrollStep   = 20;

	/**
	 * Set in paint when a row falls outside the viewport, and it decides whether the scroll bar is
	 * drawn.
	 */
	private boolean hasMoreLines = false;

    private String imageUrl;
    private Image image;
    private Vector wrappedLines;
    /**
     * The Site label is drawn, and the left soft key opens this address, only when it is set.
     */
    private String wikiUrl;

    /**
     * Set by paint and read by keyPressed to stop scrolling past either end.
     */
    private boolean atTop;
    private boolean atBottom;

    /**
     * Creates new instance of searchResultScreen
     */
    public SearchResultScreen()
    {
        super();
        scrollBarWidth = 4;
        // Uses the width known at construction; paint recomputes it.
        scrollBarX = getWidth() - scrollBarWidth;
        lines = null;
    }

    public final void setBackScreen(Displayable target){
    	backScreen = target;
    }

    public final void setResult(final String results){
    	// Reusing the vectors lets the same screen be filled again. The old URLs and image are
    	// cleared, so nothing from a previous result carries over.
    	if(lines==null){
            lines = new Vector();
    	}else{
    		lines.removeAllElements();
    		imageUrl = wikiUrl = null;
    		image = null;
    	}
   		try
        {
		
	        // Only the first array element is read. An object with a non-null "error" key, or an
	        // empty array, adds no lines and falls through to the no-result line below.
	        JSONArray data = new JSONArray(results);
	        if (data.length()> 0)
		    {
				JSONObject r = data.getJSONObject(0);
				if(r.isNull("error")){
					// Blank or missing fields are skipped, so a result may show just a name, just
					// a description, or neither.
					if(!r.isNull("name") && r.getString("name").trim().length() != 0){
					    lines.addElement(r.getString("name"));
					}
					if(!r.isNull("desc") && r.getString("desc").trim().length() != 0){
						lines.addElement(new StringBuffer(Index.descLabel)
								.append(r.getString("desc")).toString());
					}

                    if(!r.isNull("wiki") && r.getString("wiki").trim().length() != 0){
						wikiUrl = r.getString("wiki").trim();
					}
					if(!r.isNull("image") && r.getString("image").startsWith("http://")){
                        imageUrl = r.getString("image");
					}

                    // The image is fetched on the calling thread, once per result. An
                    // IOException leaves image null, and the screen shows text only.
                    if(image == null && imageUrl != null){
                        try{
                            HttpConnection con = (HttpConnection) Connector.open(imageUrl);
                            image = Image.createImage(con.openInputStream());
                        }catch(IOException e){
                        }
					}
				   
				}
		   }
		}catch (Exception e){
            // Any failure, such as input that is not a JSON array, both raises the shared alert
            // and adds the error as a text line, so the page always has at least one line.
            Index.showAlert(Index.appTitle,
                    new StringBuffer(Index.isChinese ? "解析结果出错" : "Parse Result Error")
                                    .append(e.getClass())
                                    .append("\n")
                                    .append(e.getMessage())
                                    .toString() , AlertType.ERROR, backScreen);
            lines.addElement(new StringBuffer(Index.isChinese ? "解析结果出错" : "Parse Result Error")
					.append(e.getClass()).append(" ").append(e.getMessage()).toString());

        }

	    // The raw response is appended to the no-result message, so an empty array shows the
	    // message followed by "[]".
	    if(lines.isEmpty()){
	    	lines.addElement(new StringBuffer(Index.isChinese ? "没有找到相关的结果!" : "No result found.")
			.append(results).toString());
	    }


        if(wrappedLines == null){
            wrappedLines = new Vector();
        }else{
            wrappedLines.removeAllElements();
        }
        // wrap each line to the screen width
     	for (int i=0; i<lines.size(); i++)
    	{
    	    if (lines.elementAt(i).toString().length() > 0){
                // Wraps to the width left after padding on both sides: on a 240-pixel screen, 230
                // pixels. One line may yield several rows.
                Vector newLines = TextWrapper.wrapText(lines.elementAt(i).toString(), getWidth()-(padding << 1));
                for(int j=0; j<newLines.size(); j++){
                    wrappedLines.addElement(newLines.elementAt(j));
                }
    	    	 
    	    } else{
                wrappedLines.addElement("");
    	    }
    	}
        
    }

protected final void paint(Graphics g)
{
        //clear the background
	    g.setColor(255, 255, 255);
		g.fillRect(0, 0, getWidth(), getHeight());

        g.setFont(Index.labelFont);
        g.setColor(0, 0, 0);

        // Rows start below the two top bars. With 20-pixel bars and padding 5 the first row sits
        // at 45; after two downward steps (scrollOffset -40) it sits at 5, and the visibility test
        // below skips it.
        textY = Index.mainScreen.headerImage.getHeight()+Index.mainScreen.footerImage.getHeight()+padding + scrollOffset;
        contentHeight = padding;

        // The image is drawn before the bars, so the bars cover any part of it scrolled up under
        // them.
        if(image != null){
            g.drawImage(image, padding, textY, Graphics.TOP|Graphics.LEFT);
            textY += image.getHeight() + padding;
            contentHeight += image.getHeight() + padding;
        }

        for (int i=0; i<getWidth(); i+=Index.mainScreen.headerImage.getWidth())
        {
            g.drawImage(Index.mainScreen.headerImage, i, 0,Graphics.TOP|Graphics.LEFT);
        }
        g.drawString(Index.appTitle, (getWidth()-Index.labelFont.stringWidth(Index.appTitle))/2,
                (Index.mainScreen.headerImage.getHeight()-Index.labelFont.getHeight())/2,
                Graphics.TOP|Graphics.LEFT);

         //draw bottom bar
        for (int i=0; i<getWidth(); i+=Index.mainScreen.footerImage.getWidth())
        {
            // This second bar sits directly below the first and carries the results heading.
            g.drawImage(Index.mainScreen.footerImage, i, Index.mainScreen.headerImage.getHeight(),Graphics.TOP|Graphics.LEFT);
        }
        g.drawString(Index.resultsHeaderText, leftMargin, (Index.mainScreen.footerImage.getHeight()-Index.labelFont.getHeight())/2
                 +Index.mainScreen.headerImage.getHeight(), Graphics.TOP|Graphics.LEFT);

     	for (int i=0; i<wrappedLines.size(); i++)
    	{
    		// A row is drawn only if it lies fully between the top bars and the last font-height
    		// band kept for soft-key labels. On a 320-pixel screen with a 14-pixel font, a row at
    		// y 293 reaches 307, which is past 306, so it is skipped. Skipped rows still advance
    		// textY and contentHeight, so contentHeight measures the whole page.
    		if (textY + Index.labelFont.getHeight() >= getHeight() - Index.labelFont.getHeight())
    		{
    			hasMoreLines = true;
    		} else if (Index.mainScreen.headerImage.getHeight()+Index.mainScreen.footerImage.getHeight()+padding > textY) {
    			hasMoreLines = true;
    		} else{
    			g.drawString(wrappedLines.elementAt(i).toString(), padding, textY, Graphics.TOP|Graphics.LEFT);
    		}

    		textY += Index.labelFont.getHeight() + padding;
            contentHeight += Index.labelFont.getHeight() + padding;
    	}
    	//draw the back soft-key label
        g.drawString(Index.backText, getWidth() - Index.labelFont.stringWidth(Index.backText),
                getHeight() - Index.labelFont.getHeight(), Graphics.TOP|Graphics.LEFT);

        if(hasMoreLines){
            // The viewport leaves out the top bars and the soft-key row. The thumb is half the
            // viewport scaled by viewport over content: a viewport of 200 and content of 800 give
            // 200*200/2/800 = 25 pixels.
            viewportHeight =  getHeight() - (Index.mainScreen.headerImage.getHeight()+Index.mainScreen.footerImage.getHeight() + Index.labelFont.getHeight());
            scrollThumbHeight = viewportHeight*viewportHeight/2/contentHeight;

            scrollBarX = getWidth() - scrollBarWidth;
            // Pixels of thumb travel per scroll step: (200-25)/(800/20-200/20) = 175/30 = 5 with
            // integer division; content that overflows by less than a step counts one.
            scrollRatio = (viewportHeight - scrollThumbHeight )/Math.max(1, contentHeight/scrollStep - viewportHeight/scrollStep);
            scrollBarY = Index.mainScreen.headerImage.getHeight() + Index.mainScreen.footerImage.getHeight()
                    + scrollRatio*((viewportHeight-scrollOffset)/scrollStep - viewportHeight/scrollStep);

            // The thumb is clamped to stay on screen and above the soft-key row.
            if(scrollBarY < 0){
                scrollBarY = 0;
            }

            if(scrollBarY + Index.labelFont.getHeight() + scrollThumbHeight > getHeight()){
                scrollBarY = getHeight() - Index.labelFont.getHeight() - scrollThumbHeight;
            }

            g.setColor(106,106,255);
            g.fillRoundRect(scrollBarX, scrollBarY, scrollBarWidth, scrollThumbHeight, 4, 4);

            atTop = scrollOffset==0;
            // Offsets move in 20-pixel steps, so (viewportHeight-scrollOffset)/scrollStep grows by
            // exactly one per step and the equality is reached. With content 800 and viewport 200
            // it needs 800/20+1 = 41 = (200+620)/20, which is 31 steps down.
            atBottom = (contentHeight/scrollStep + 1) == (viewportHeight-scrollOffset)/scrollStep;
        }else{
            // Content that fits is at its top and bottom both, so the site label shows.
            atTop = atBottom = true;
        }

        // Site appears over the left soft key only at the bottom, matching the condition in
        // keyPressed.
        if(atBottom &&  wikiUrl != null){
            g.drawString(Index.siteText, 0, getHeight() - Index.labelFont.getHeight(), Graphics.TOP|Graphics.LEFT);
        }
}
	protected final void keyPressed(int keyCode)
    {
    	// Perform command according to softbutton pressed
        switch (keyCode)
        {
            // Returns to the stored screen, or to the main screen when none was set.
            case -7:
                if(backScreen != null){
                    Index.display.setCurrent(backScreen);
                }else{
                    Index.display.setCurrent(Index.mainScreen);
                }
                break;

            // Moves the content up one step unless the last paint found the bottom; the repaint
            // recomputes atTop and atBottom.
            case -2:
                if(!atBottom){
                    scrollOffset-=scrollStep;
                    repaint();
                }
                break;

            // Moves the content down one step unless it is already at the top, which keeps
            // scrollOffset at or below 0.
            case -1:
                if(!atTop){
                    scrollOffset+=scrollStep;
                    repaint();
                }
                break;

            // Opens the wiki address through the platform. platformRequest returning true means
            // the MIDlet must exit before the request is handled, so it ends itself. If no handler
            // exists, the exception is dropped and the screen stays.
            case -6:
            if(atBottom && wikiUrl != null){
                    try{
                        if(Index.midlet.platformRequest(wikiUrl)){
                            Index.midlet.notifyDestroyed();    // end midlet  
                        }
                    }catch (ConnectionNotFoundException ce){
                    }
                }
                break;
          }

    }

    
}
