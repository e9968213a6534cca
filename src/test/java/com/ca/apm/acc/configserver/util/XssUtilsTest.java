/*
 * Tests XssUtils. validate checks HTML against a jsoup Safelist and throws SecurityException
 * describing what is not allowed. validateMarkdown rejects raw script and javascript: links in
 * Markdown, and detectInlineHtmlInMarkdown collects the raw HTML fragments that Markdown text
 * contains.
 */
package com.ca.apm.acc.configserver.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.jsoup.safety.Safelist;
import org.junit.jupiter.api.Test;

class XssUtilsTest {

    @Test
    void validateRejectsDocumentTags() {
        final SecurityException e = assertThrows(SecurityException.class,
            () -> XssUtils.validate("<html><body><b>hi</b></body></html>", Safelist.basic()));
        // html and body are reported even though the b tag inside them is allowed by
        // Safelist.basic(). The message lists the offending tag names, separated by commas.
        assertEquals("Disallowed HTML tags detected for the input provided: html, body", e.getMessage());
    }

    @Test
    void validateRejectsWhatTheSafelistLacks() {
        final SecurityException e = assertThrows(SecurityException.class,
            () -> XssUtils.validate("<b>ok</b><script>alert(1)</script>", Safelist.basic()));
        assertTrue(e.getMessage().contains("<script>"), e.getMessage());
    }

    @Test
    void validatePassesPlainAndSafelistedInput() {
        // Null input passes without an exception.
        XssUtils.validate(null, Safelist.none());
        XssUtils.validate("Plain text 42", Safelist.none());
        XssUtils.validate("<b>bold</b> &amp; <a href=\"https://example.com\">a link</a>", Safelist.basic());
    }

    @Test
    void validateMarkdown() {
        // A file: link passes, while the javascript: link tested below is rejected.
        XssUtils.validateMarkdown("# Title\n\nSome *text*, `code` and [a file](file:///tmp/x).\n");
        assertThrows(SecurityException.class, () -> XssUtils.validateMarkdown("Hello\n\n<script>alert(1)</script>\n"));
        assertThrows(SecurityException.class, () -> XssUtils.validateMarkdown("[click](javascript:alert(1))"));
    }

    @Test
    void listsTheRawHtmlInMarkdown() {
        // The tags <b> and </b> each appear once although the text has them twice, so repeats
        // collapse and first-seen order is kept. The HTML block comes back as one fragment with
        // its newlines intact.
        assertEquals(List.of("<b>", "</b>", "<div>\nblock\n</div>"),
            List.copyOf(XssUtils.detectInlineHtmlInMarkdown("Text <b>bold</b> and <b>again</b>\n\n<div>\nblock\n</div>\n")));
        assertTrue(XssUtils.detectInlineHtmlInMarkdown("Just *markdown*").isEmpty());
    }
}
