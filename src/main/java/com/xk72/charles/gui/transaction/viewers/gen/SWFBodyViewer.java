/*
 * Displays Flash movie bodies as a two-column name/value tree table. accepts recognises a body by
 * the content type derived from its path, or else by sniffing its bytes. setContent parses the
 * body twice: once for the header fields, and once as a full tag list to collect font definitions.
 * It then installs a newly built table as the scroll view. A failure in the tag pass only drops
 * the Fonts branch, while a failure reading the header reports an error instead.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.lib.CharlesBasicTreeCellRenderer;
import com.xk72.charles.gui.lib.ClickListener;
import com.xk72.charles.gui.lib.UnitFormatter;
import com.xk72.charles.gui.lib.TableUtils;
import com.xk72.charles.gui.lib.TreeUtils;
import com.xk72.charles.gui.lib.treetable.DefaultTreeTableNode;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.lib.treetable.TreeTableModel;
import com.xk72.charles.gui.transaction.viewers.support.AbstractScrollViewer;
import com.xk72.charles.lib.BodyCodec;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.ContentEncoding;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import org.swfx.swf.DefineFont2Tag;
import org.swfx.swf.DefineFontTag;
import org.swfx.swf.SwfFile;
import org.swfx.swf.SwfMovie;
import org.swfx.swf.SwfTag;

public final class SWFBodyViewer extends AbstractScrollViewer {
    /**
     * Formats byte counts for the Length row, each font row and the Fonts total.
     */
    private final UnitFormatter sizeFormatter2 = new UnitFormatter();
    private JTreeTable table;

    public final String getName() {
        return "SWF";
    }

    /**
     * Both a selected header and a body stream are required. A matching type for the path returns
     * before the stream is sniffed, and a read error while sniffing counts as not SWF.
     */
    public final boolean accepts(Transaction transaction, int flags) {
        ContentEncoding encoding = selectHeader(transaction, flags);
        InputStream body = getBodyStream(transaction, flags);

        if ((encoding != null) && (body != null)) {
            String type = BodyCodec.getContentTypeForPath(encoding, transaction.getPath());
            if ((type != null) && type.equals("application/x-shockwave-flash"))
                return true;
            try {
                return SwfFile.isSwf(body);
            } catch (IOException e) {
                return false;
            }
        } else {
            return false;
        }
    }

    public final void setContent(Transaction transaction, int flags) {
        InputStream body = getBodyStream(transaction, flags);
        if (body != null) {
            SwfFile swfHeader = new SwfFile();

            try {
                swfHeader.read(body);
                body.close();

                DefaultTreeTableNode root = new DefaultTreeTableNode("Root");
                root.add(new DefaultTreeTableNode("Version", "" + swfHeader.getVersion()));
                root.add(new DefaultTreeTableNode("Compressed", "" + swfHeader.isCompressed()));
                root.add(new DefaultTreeTableNode("Length", sizeFormatter2.formatBytes(swfHeader.getLength())));
                // frame size is stored in twips (1/20 pixel)
                root.add(new DefaultTreeTableNode("Width", "" + (swfHeader.getFrameSize().getWidth() / 20)));
                // Uses the same twip conversion as Width, so a height of 8000 twips shows as 400.
                root.add(new DefaultTreeTableNode("Height", "" + (swfHeader.getFrameSize().getHeight() / 20)));
                root.add(new DefaultTreeTableNode("Frame Rate", "" + swfHeader.getFrameRate()));
                root.add(new DefaultTreeTableNode("Frames", "" + swfHeader.getFrameCount()));

                try {
                    // A second stream is fetched because the header pass consumed and closed the
                    // first; this inner try keeps the header rows visible if the tag pass fails.
                    InputStream swfStream = getBodyStream(transaction, flags);
                    SwfMovie swfMovie = new SwfMovie();
                    swfMovie.read(swfStream);
                    swfStream.close();
                    DefaultTreeTableNode fontRoot = new DefaultTreeTableNode("Fonts");
                    // Running sum of all font tag sizes, shown as the Fonts branch value; for tags
                    // of 1200 and 800 bytes the branch shows formatBytes(2000).
                    int fontsSize = 0;
                    for (Iterator iter2 = swfMovie.getTagList().getTags().iterator(); iter2.hasNext();) {
                        SwfTag tag = (SwfTag) iter2.next();
                        // DefineFont2Tag entries get name, style, flags and character rows, with
                        // kerning listed only as a record count when present; tags of other types
                        // are skipped.
                        if (tag instanceof DefineFont2Tag) {
                            DefineFont2Tag el = (DefineFont2Tag) tag;
                            DefaultTreeTableNode elRoot = new DefaultTreeTableNode(el.getTagName(), sizeFormatter2.formatBytes(tag.getSize()));
                            elRoot.add(new DefaultTreeTableNode("Name", el.getFontName()));
                            elRoot.add(new DefaultTreeTableNode("Style", el.getStyle()));
                            elRoot.add(new DefaultTreeTableNode("Flags", el.getFlags()));
                            elRoot.add(new DefaultTreeTableNode("Char Count", "" + el.getCharCount()));
                            elRoot.add(new DefaultTreeTableNode("Chars", new String(el.getChars())));
                            if (el.getKerning() != null)
                                elRoot.add(new DefaultTreeTableNode("Kerning", "" + el.getKerning().length + " records"));
                            fontRoot.add(elRoot);
                            fontsSize += tag.getSize();
                        } else if (tag instanceof DefineFontTag) {
                            DefineFontTag el = (DefineFontTag) tag;
                            // These font tags are labelled <Anonymous> and show only their glyph
                            // count.
                            DefaultTreeTableNode elRoot = new DefaultTreeTableNode("<Anonymous>", sizeFormatter2.formatBytes(tag.getSize()));
                            elRoot.add(new DefaultTreeTableNode("Char Count", "" + el.getGlyphCount()));
                            fontRoot.add(elRoot);
                            fontsSize += tag.getSize();
                        }
                    }
                    if (!fontRoot.isEmpty()) {
                        fontRoot.setValue(sizeFormatter2.formatBytes(fontsSize));
                        root.add(fontRoot);
                    }
                } catch (EOFException e) {
                } catch (IOException e) {
                    // The empty EOFException handler above must precede this one because it is an
                    // IOException subclass; other read errors are only logged, and the table is
                    // still built from the header rows.
                    System.err.println("SWFBodyViewer failed to parse SWF: " + transaction + ": " + e);
                }

                TreeTableModel model = new TreeTableModel(root);
                model.addColumn("Name");
                model.addColumn("Value");
                // A new table replaces any earlier one on each call, and its layout override
                // reruns the column sizing helpers before every Swing layout pass.
                table = new JTreeTable(model) {
                    public final void doLayout() {
                        TableUtils.sizeColumn(this, 0, 5);
                        TableUtils.fillColumn(this, 2);
                        super.doLayout();
                    }

                };
                // The synthetic Root node is hidden, so its children appear as top-level rows with
                // expand handles.
                table.getTree().setRootVisible(false);
                table.getTree().setShowsRootHandles(true);
                table.addMouseListener(new ClickListener(1));
                table.getTree().setCellRenderer(new CharlesBasicTreeCellRenderer());
                TableUtils.setFillWidth(table, true);
                TreeUtils.expandRows(table.getTree(), true, 1);
                setView(table);
            } catch (IOException e) {
                // A header read failure returns here without calling setView.
                reportError(e.toString());
                e.printStackTrace();
                return;
            }

        } else
            removeView();
    }

}
