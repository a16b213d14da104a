/*
 * Supplies the columns of the session sequence table, with one row per node in a list shared with
 * the builder. Each cell is computed on demand from the row's transaction, and an editable
 * transaction is shown through its source. The Info column is the costly one: it parses request or
 * response bodies to summarise AMF targets, a JSON-RPC method, image dimensions or Flash movie
 * details. It keeps those summaries in a static weak cache keyed by transaction.
 */
package com.xk72.charles.gui.session.tables;

import com.xk72.amf.AMFBodyPart;
import com.xk72.amf.AMFDeserializer;
import com.xk72.amf.AMFMessage;
import com.xk72.charles.gui.lib.ImageInfo;
import com.xk72.charles.gui.lib.UnitFormatter;
import com.xk72.charles.lib.BodyCodec;
import com.xk72.charles.model.EditableTransaction;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.ContentEncoding;

import java.io.IOException;
import java.util.List;
import java.util.WeakHashMap;

import javax.swing.table.AbstractTableModel;

import org.json.JSONException;
import org.json.JSONObject;
import org.swfx.swf.SwfFile;

public class SessionSequenceTableModel extends AbstractTableModel {
  private final static String blankColumn = " ";
  private final static String responseCodeColumn = "RC";
  private final static String methodColumn = "Mthd";
  private final static String hostColumn = "Host";
  private final static String pathColumn = "Path";
  private final static String durationColumn = "Duration";
  private final static String sizeColumn = "Size";
  private final static String statusColumn = "Status";
  private static String infoColumn = "Info";
  /**
   * The order of this array sets the column indexes. getValueAt compares names by reference
   * against these constants, so the entries must be the constant fields themselves.
   */
  private final static String[] columnNames = new String[] {blankColumn, responseCodeColumn, methodColumn, hostColumn, pathColumn, durationColumn, sizeColumn, statusColumn, infoColumn};

  private List modelNodes;
  private final UnitFormatter formatter = new UnitFormatter();

  /**
   * One cache is shared by every table model instance. Its weak keys let an entry go once its
   * transaction is no longer referenced elsewhere.
   */
  private static WeakHashMap infoCache = new WeakHashMap();

  SessionSequenceTableModel(List modelNodes) {
    this.modelNodes = modelNodes;
  }

  public Class getColumnClass(int column) {
    Class clazz;
    // Column 0 reports ModelNode, so the table uses the renderer registered for that class. All
    // other columns render as text.
    switch (column) {
      case 0:
        clazz = ModelNode.class;
        break;
      default:
        clazz = String.class;
        break;
    }
    return clazz;
  }

  public String getColumnName(int index) {
    return columnNames[index];
  }

  public int getColumnCount() {
    return columnNames.length;
  }

  public int getRowCount() {
    return modelNodes.size();
  }

  /**
   * An EditableTransaction is shown through its source transaction. Any other node type throws, so
   * every row read through a real column must be one of these two kinds.
   */
  private static Transaction toTransaction(ModelNode pModelNode) {
    Transaction transaction = null;
    if (pModelNode instanceof Transaction) {
      transaction = (Transaction) pModelNode;
    } else if (pModelNode instanceof EditableTransaction) {
      transaction = ((EditableTransaction) pModelNode).getSource();
    } else {
      throw new ClassCastException("ModelNode is not acceptable");
    }
    return transaction;
  }

  public Object getValueAt(int row, int column) {
    ModelNode node = (ModelNode) modelNodes.get(row);

    // Column -1 returns the raw row node before any conversion, so it works for any node type.
    if (column == -1) {
      return node;
    }

    Transaction transaction = toTransaction(node);

    String columnName = SessionSequenceTableModel.columnNames[column];
    // Identity comparison is enough here because columnName comes from the same array that holds
    // these constants.
    if (columnName == blankColumn) {
      return node;
    } else if (columnName == responseCodeColumn) {
      int status = transaction.getResponseStatus();
      // A status of 0 leaves the cell blank; for example, 404 becomes "404".
      if (status != 0) return "" + status;
    } else if (columnName == methodColumn) {
      return transaction.getMethod();
    } else if (columnName == hostColumn) {
      // A port of -1 means none was recorded. Otherwise host example.com with port 8080 shows as
      // "example.com:8080".
      if (transaction.getPort() != -1) {
        return transaction.getHost() + ":" + transaction.getPort();
      } else {
        return transaction.getHost();
      }
    } else if (columnName == pathColumn) {
      return transaction.getFile();
    } else if (columnName == durationColumn) {
      // Both times must be non-zero. A start of 1000 and an end of 1250 give " 250 ms", with a
      // leading space.
      if (transaction.getEndTime() != 0 && transaction.getStartTime() != 0) {
        return " " + (transaction.getEndTime() - transaction.getStartTime()) + " ms";
      }
    } else if (columnName == sizeColumn) {
      // The request and response totals are summed, so 300 + 1200 gives 1500 bytes to format. A
      // total of 0 leaves the cell blank.
      long size = transaction.getTotalRequestSize() + transaction.getTotalResponseSize();
      if (size > 0) {
        return formatter.formatBytes(size);
      }
    } else if (columnName == statusColumn) {
      // This checks the row node, not the transaction, because toTransaction has already unwrapped
      // an editable transaction to its source.
      if (node instanceof EditableTransaction) {
        return "Editing";
      }
      return Transaction.statusName(transaction.getStatus());
    } else if (columnName == infoColumn) {
      return getCachedInfo(transaction);
    }
    // This is reached when a column has nothing to show, such as RC, Duration or Size without
    // data.
    return null;
  }

  /**
   * The lock is held only for the lookup and for the store, not while buildInfo parses bodies. A
   * null summary is never stored, so a transaction with no info is parsed again on every call.
   */
  private Object getCachedInfo(Transaction transaction) {
    synchronized (infoCache) {
      if (infoCache.containsKey(transaction)) {
        return infoCache.get(transaction);
      }
    }
    Object result = buildInfo(transaction);
    if (result != null) {
      synchronized (infoCache) {
        infoCache.put(transaction, result);
      }
    }
    return result;
  }

  /**
   * Tries the request body first and returns the first summary it finds, then tries the response
   * body. An IOException while reading either body gives null.
   */
  private static Object buildInfo(Transaction transaction) {
    try {
      ContentEncoding requestEC = transaction.getRequestHeader();
      if (requestEC != null) {
        if (transaction.hasRequestBody()) {
          String type = BodyCodec.getContentType(requestEC);
          // For AMF, the targets of all body parts are joined with ", ". For example, two bodies
          // targeting "a.b" and "c.d" give "a.b, c.d".
          if (type != null && type.equals("application/x-amf")) { // AMF
            // handle the request as AMF
            AMFDeserializer deserializer = new AMFDeserializer();
            AMFMessage message = deserializer.deserialize(transaction.getDecodedRequestBodyStream());
            StringBuffer buffer = new StringBuffer();
            for (AMFBodyPart bodyPart : (List<AMFBodyPart>) message.getBodies()) {
              if (buffer.length() > 0) {
                buffer.append(", ");
              }
              buffer.append(bodyPart.getTarget());
            }
            return buffer.toString();
          } else if (com.xk72.charles.gui.transaction.viewers.json.JsonRpcDetector.isJsonRpc(requestEC, null, transaction.getPath())) {
            // handle the request as an RPC
            try {
              JSONObject jsonObject = new JSONObject(BodyCodec.decodeBody(requestEC, transaction.getDecodedRequestBody()));
              // opt gives null when the JSON has no "method" key. A parse failure is ignored, and
              // the response is tried next.
              return jsonObject.opt("method");
            } catch (JSONException e) {

            }
          }
        }
      }
      ContentEncoding responseEC = transaction.getResponseHeader();
      if (responseEC != null) {
        if (transaction.hasResponseBody()) {
          // The response type is resolved with the request path passed in as well as the headers.
          String type = BodyCodec.getContentTypeForPath(responseEC, transaction.getPath());
          if (type != null && type.startsWith("image/")) {
            ImageInfo info = new ImageInfo();
            info.read(transaction.getDecodedResponseBodyStream());
            // An image that cannot be read falls through to the Flash check instead of returning.
            if (info.isValid()) {
              return "" + info.getWidth() + "x" + info.getHeight();
            }
          }

          // check it's flash

          if ((type != null && type.equals("application/x-shockwave-flash")) ||
              (SwfFile.isSwf(transaction.getDecodedResponseBodyStream()))) {
            // handle the response as flash; frame size is in twips
            SwfFile swf = new SwfFile();
            swf.read(transaction.getDecodedResponseBodyStream());
            // Dividing each frame dimension by 20 gives pixels, so a frame 11000 wide becomes 550.
            return "" + (swf.getFrameSize().getWidth() / 20) + "x" + (swf.getFrameSize().getHeight() / 20) + " " + "v" + swf.getVersion() + " " + swf.getFrameRate() + "fps";
          }
        }
      }
    } catch (IOException e) {
    }

    return null;
  }
}
