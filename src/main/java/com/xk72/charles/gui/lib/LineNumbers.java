/*
 * Draws one right-aligned number beside each text line, using the text area's font and top inset
 * so the numbers line up with the text. It listens to the area's document and recomputes its size
 * and repaints after every edit, so the gutter widens when the line count gains a digit.
 */
package com.xk72.charles.gui.lib;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Gutter showing the text area's line numbers, for use as a scroll pane's row header. Lines are
 * counted as the text's own lines, so it is meant for unwrapped text.
 */
public class LineNumbers extends JComponent implements DocumentListener {

    private JTextArea textArea;

    public LineNumbers(JTextArea textArea) {
        this.textArea = textArea;
        setForeground(Color.gray);
        textArea.getDocument().addDocumentListener(this);
    }

    public Dimension getPreferredSize() {
        FontMetrics fm = getFontMetrics(textArea.getFont());
        // The width allows one spare digit plus 4 pixels. For example, 150 lines has 3 digits, so
        // the width is four '0' widths plus 4. The height matches the text area's height so that
        // both scroll together.
        int digits = String.valueOf(Math.max(textArea.getLineCount(), 1)).length();
        return new Dimension(fm.charWidth('0') * (digits + 1) + 4, textArea.getPreferredSize().height);
    }

    protected void paintComponent(Graphics g) {
        Rectangle clip = g.getClipBounds();
        FontMetrics fm = getFontMetrics(textArea.getFont());
        int lineHeight = fm.getHeight();
        Insets insets = textArea.getInsets();
        g.setFont(textArea.getFont());
        g.setColor(getForeground());
        int first = Math.max((clip.y - insets.top) / lineHeight, 0);
        int last = Math.min((clip.y + clip.height - insets.top) / lineHeight + 1, textArea.getLineCount());
        for (int line = first; line < last; line++) {
            String number = String.valueOf(line + 1);
            // Each number ends 4 pixels from the right edge, and y is the baseline of its line.
            g.drawString(number, getWidth() - fm.stringWidth(number) - 4, insets.top + line * lineHeight + fm.getAscent());
        }
    }

    /**
     * Inserts and removals use the same resize and repaint as changedUpdate.
     */
    public void insertUpdate(DocumentEvent e) {
        changedUpdate(e);
    }

    public void removeUpdate(DocumentEvent e) {
        changedUpdate(e);
    }

    public void changedUpdate(DocumentEvent e) {
        revalidate();
        repaint();
    }
}
