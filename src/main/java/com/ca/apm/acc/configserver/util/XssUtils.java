package com.ca.apm.acc.configserver.util;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.commonmark.node.AbstractVisitor;
import org.commonmark.node.HtmlBlock;
import org.commonmark.node.HtmlInline;
import org.commonmark.node.Node;
import org.commonmark.renderer.html.HtmlRenderer;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.safety.Safelist;
import org.jsoup.select.Elements;
import org.jsoup.select.Selector;

public abstract class XssUtils {
    
    private static final String DISALLOWED_TAGS_CSS_SELECTOR = "html,head,body";
    /**
     * Letters, digits and spaces only, so such input cannot contain markup and skips parsing.
     */
    private static final Pattern alphaNumeric = Pattern.compile("^[a-zA-Z0-9 ]*$");
    
    /**
     * 
     * Validates an input string against a safe list of HTML tags and attributes.
     * 
     * If the input contains disallowed HTML code, then it's considered malicious input
     * 
     * @param input - the input string to be validated
     * @param bodyWhitelist - configured to allow safe tags, attributes, and values to be used
     * @throws SecurityException if the input contains disallowed HTML code
     */
    public static void validate(final String input, final Safelist bodyWhitelist) throws SecurityException {
        Objects.requireNonNull(bodyWhitelist);
        
        // Null, empty or whitespace-only input always passes.
        if (StringUtils.isBlank(input)) {
            return;
        }
        if (alphaNumeric.matcher(input).matches()) {
           return;
        }
        // The XML parser is used so that only tags really present in the input show up, instead of
        // the html, head and body that an HTML parse would add.
        Document doc = Jsoup.parse(input, "", Parser.xmlParser());
        doc.outputSettings().indentAmount(0).prettyPrint(true);
        // Any html, head or body tag is rejected before the safelist check, with all their names
        // listed in the message.
        Elements disallowed = Selector.select(DISALLOWED_TAGS_CSS_SELECTOR, doc);
        if (!disallowed.isEmpty()) {
            StringBuilder tagNames = new StringBuilder(100);
            for(Element e: disallowed) {
                if (tagNames.length() > 0) {
                    tagNames.append(", ");
                }
                tagNames.append(e.nodeName());
            }
            String error = String.format("Disallowed HTML tags detected for the input provided: %s", tagNames);
            throw new SecurityException(error);
        }


        if (!Jsoup.isValid(input, bodyWhitelist)) {
            // the input is not valid against the safelist
            // let's see if there was anything cleaned up by jsoup to give a hint/warning message back to the client
            String cleanHtml = Jsoup.clean(input, bodyWhitelist);
            Document cleanDoc = Jsoup.parse(cleanHtml, "", Parser.xmlParser());
            cleanDoc.outputSettings().indentAmount(0).prettyPrint(true);
            // The hint is the tail of the original text from where it first differs from the
            // cleaned one, cut to 50 characters.
            String difference = StringUtils.difference(cleanDoc.toString(), doc.toString()).trim();
            String error = new StringBuilder("Disallowed HTML code detected after parsing the markdown provided: ").append(StringUtils.abbreviate(difference, 50)).toString();
            throw new SecurityException(error);
        }
    }
    
    /**
     * Validates the input markdown for malicious content
     * 
     * If the input contains disallowed HTML code, then it's considered malicious input
     * 
     * @param markdown - a markdown formatted string input
     * @throws SecurityException if the input contains disallowed HTML code
     */
    public static void validateMarkdown(final String markdown) throws SecurityException {
        if (StringUtils.isBlank(markdown)) {
            return ;
        }
        org.commonmark.parser.Parser parser = org.commonmark.parser.Parser.builder().build();
        Node document = parser.parse(markdown);
        HtmlRenderer renderer = HtmlRenderer.builder().build();
        String html = renderer.render(document);
        Safelist whitelist = Safelist.relaxed();
        // Extends the relaxed safelist so links with these schemes, file included, pass
        // validation.
        whitelist.addProtocols("a", "href", "ftp", "ftps", "sftp", "http", "https", "mailto","file");
        // Markdown is judged by the HTML it renders to, so raw HTML inside it is checked with the
        // same rules.
        validate(html, whitelist);
    }

    /**
     * Returns each distinct raw HTML fragment in document order; an empty set means no inline or
     * block HTML.
     */
    public static Collection<String> detectInlineHtmlInMarkdown(final String markdown) {
        org.commonmark.parser.Parser parser = org.commonmark.parser.Parser.builder().build();
        Node document = parser.parse(markdown);
        Collection<String> htmlInMarkdown = new LinkedHashSet<>(1);
        document.accept(new AbstractVisitor() {
            @Override
            public void visit(final HtmlInline htmlInline) {
                htmlInMarkdown.add(htmlInline.getLiteral());
                super.visit(htmlInline);
            }
            @Override
            public void visit(final HtmlBlock htmlBlock) {
                htmlInMarkdown.add(htmlBlock.getLiteral());
                super.visit(htmlBlock);
            }
        });
        return htmlInMarkdown;
    }
    
}
