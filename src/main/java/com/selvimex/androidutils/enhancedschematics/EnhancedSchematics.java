/*
 * Helpers that read text from an asset or a stream, and that rewrite an SVG tree parsed with
 * jsoup. The rewrite gives the root a fixed viewBox, adds default CSS classes to lines and text,
 * raises stroke widths below 1 to 1, and records and turns red each text element containing a
 * search term. The helpers share the activity used for asset access, a running match counter and
 * the match map keyed by that counter. getSchematicHtmlData returns an empty string whatever it is
 * given.
 */
package com.selvimex.androidutils.enhancedschematics;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.jsoup.nodes.Element;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;

public class EnhancedSchematics {
    /**
     * Created eagerly when the class loads, and getInstance always returns this same object.
     */
    private static EnhancedSchematics instance = new EnhancedSchematics();
    /**
     * Must be non-null before getStreamData(String), which uses it to reach the app's assets.
     */
    AppCompatActivity activity;
    /**
     * Supplies the next map key. It goes up by one per match and is not reset in this class.
     */
    int searchedTextContentCount=0;
    boolean isWidthHeightHardCoded=true;
    /**
     * Must be assigned before addCSSClassToTags finds a match, because it is not initialised here.
     */
    public HashMap<Integer, SearchedTextContent> searchedTextContentHashMap;

    /**
     * method to get EnhancedSchematic Instance
     * @return
     */
   public static EnhancedSchematics getInstance() {
        return instance;
    }

    /**
     * method to get data from an asset file
     * @param filename
     * @return
     */
    private StringBuilder getStreamData(String filename) {
        // Each line is rejoined with "\n", so the result ends with a newline. On an error, the
        // text read so far is returned and the error is logged.
        StringBuilder body = new StringBuilder();
        String nextLine;
        try {
            InputStream stream = activity.getAssets().open(filename);
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            while ((nextLine = reader.readLine()) != null) {
                body.append(nextLine).append("\n");
            }
        } catch (Exception e) {
            Log.e("kim ", "Load assets/page.html", e);
        }
        return body;
    }


    /**
     * method to get data from input stram
     * @param inputstream
     * @return
     */
    private StringBuilder getStreamData(InputStream inputstream) {
        // Reads with the platform's default charset, the same way as the asset version above.
        StringBuilder body = new StringBuilder();
        String nextLine;
        try {

            BufferedReader reader = new BufferedReader(new InputStreamReader(inputstream));
            while ((nextLine = reader.readLine()) != null) {
                body.append(nextLine).append("\n");
            }
        } catch (Exception e) {
            Log.e("kim ", "Load assets/page.html", e);
        }
        return body;
    }


    private void addCSSClassToTags(Elements svgElements,String textNameToSearch) {
        // Replaces the root's width, height and viewBox with one fixed viewBox, so the drawing
        // scales to its container.
        if (isWidthHeightHardCoded) {
            svgElements.get(0).removeAttr("width");
            svgElements.get(0).removeAttr("height");
            svgElements.get(0).removeAttr("viewBox");
            svgElements.get(0).attr("viewBox","0 0 800.958 667.88");
        }

        // getAllElements lists the element itself first, so get(0) is the SVG root and the
        // searches below cover all of its descendants.
        Elements childElement = svgElements.get(0).getAllElements();
        Elements elementlines = childElement.get(0).getElementsByTag("line");

        for (Element linesElement : elementlines) {
            String linesCssClass = linesElement.attr("class");
            // jsoup's attr returns "" when the attribute is absent, so only elements with no class
            // or an empty class get "svg-class".
            if (linesCssClass != null && linesCssClass.isEmpty())
                linesElement.attr("class", "svg-class");

            String linesStyle = linesElement.attr("style");
            if (linesStyle != null && !linesStyle.isEmpty()) {
                if (linesStyle.contains("stroke-width")) {
                    // Example: for "stroke:#000;stroke-width:0.5;" the substring starts just past
                    // "stroke-width:" and stops at the next ';', giving "0.5". That is below 1, so
                    // it becomes "stroke-width:1.000". A ';' must follow the value, otherwise
                    // substring throws.
                    int IndexOfLastSemiColon = linesStyle.indexOf(';', linesStyle.lastIndexOf("stroke-width"));
                    // skip "stroke-width" and the following ':'
                    String linesStyleWidth = linesStyle.substring(linesStyle.lastIndexOf("stroke-width") + 12 + 1, IndexOfLastSemiColon);
                    float linesStyleWidthFloat = Float.parseFloat(linesStyleWidth);

                    if (linesStyleWidthFloat < 1) {
                        String linesStyleModify = linesStyle.replace(linesStyle.substring(linesStyle.lastIndexOf("stroke-width"), IndexOfLastSemiColon), "stroke-width:1.000");
                        linesElement.removeAttr("style");
                        linesElement.attr("style", linesStyleModify);
                    }
                }
            }
        }


        Elements texts = childElement.get(0).getElementsByTag("text");

        for (Element textElement : texts) {
            String textCssClass = textElement.attr("class");
            // As with lines, only a text element with no class or an empty class gets the default
            // "svg-text-class".
            if (textCssClass != null && textCssClass.isEmpty())
                textElement.attr("class", "svg-text-class");


            if (textElement.childNodes() != null && textElement.childNodes().size() > 0 && textElement.childNodes().get(0) != null) {
                // The first child is cast to TextNode, so a text element whose first child is an
                // element fails the cast.
                TextNode textNode = ((TextNode) textElement.childNodes().get(0));
                String textDataWhole = textNode.getWholeText();

                if (textNameToSearch != null && !textNameToSearch.isEmpty()) {
                    // Matches a substring with case ignored on both sides. Example: the search
                    // "valve" matches "Main Valve 3".
                    if (textDataWhole != null && textDataWhole.toLowerCase().contains(textNameToSearch.toLowerCase())) {
                        SearchedTextContent searchedTextContent = new SearchedTextContent();

                        String xString = textElement.attr("x");
                        String yString = textElement.attr("y");
                        Element parentNode = textElement.parent();

                        // x and y must hold parseable numbers. A missing attribute gives "", which
                        // makes parseFloat throw.
                        searchedTextContent.setX(Float.parseFloat(xString));
                        searchedTextContent.setY(Float.parseFloat(yString));
                        searchedTextContent.setTextName(textNameToSearch);
                        searchedTextContent.setParentElement(parentNode);
                        searchedTextContent.setCurrentElement(textElement);
                        // Post-increment gives the first match key 0, the next 1, and so on across
                        // calls.
                        searchedTextContentHashMap.put(searchedTextContentCount++, searchedTextContent);

                        // highlight matching text in red
                        String childStyle = textElement.attr("style");
                        if (childStyle != null && !childStyle.isEmpty()) {
                            if (childStyle.contains("fill")) {
                                // Only the exact text "rgb(0,0,0)" is turned red. Other colour
                                // forms stay as they are, and the style must also contain "fill".
                                String linesStyleModify = childStyle.replace("rgb(0,0,0)", "rgb(255,0,0)");
                                textElement.removeAttr("style");
                                textElement.attr("style", linesStyleModify);
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Ignores all three arguments and returns an empty string.
     */
    public String getSchematicHtmlData(AppCompatActivity activity, InputStream inputStream, String textNameToSearch) {
        return "";
    }

}
