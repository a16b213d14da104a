/*
 * Applies one rewrite rule to a proxy event. The constructor records which of the rule's match and
 * new fields are blank and compiles any regexes. Those flags then choose every branch that
 * follows. applyToEvent handles host, path and URL rules by testing the current value and calling
 * applyRewrite. For query param rules it splits the query into a ContentEncoding, runs
 * applyToFields and re-encodes the result. applyToFields picks fields by name, applyToField tests
 * each value, and actionHeadersAndNext adds, modifies or removes the field. rewriteValue returns a
 * substituted string without touching any event.
 */
package com.xk72.charles.tools.rewrite;

import com.xk72.charles.lib.UrlCodec;
import com.xk72.proxy.ContentEncoding;
import com.xk72.proxy.ProxyEvent;
import com.xk72.util.StringUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class RuleApplier {

  private static final String HOST_HEADER = "Host";
  /**
   * Type codes handled in this class: 1 add header, 2 remove header, 3 modify header, 4 host, 5
   * path, 6 URL, 7 body, 8 add query param, 9 modify query param, 10 remove query param.
   */
  private int ruleType;
  private boolean noMatchHeader;
  private boolean noMatchValue;
  private boolean noNewHeader;
  private boolean noNewValue;
  private boolean matchHeaderRegex;
  private boolean matchValueRegex;
  private Pattern headerPattern;
  private Pattern valuePattern;
  private String matchHeader;
  private String matchValue;
  private String newHeader;
  private String newValue;
  private RewriteRule rule;
  private RewriteFilter processor;

  public RuleApplier(RewriteFilter processor, RewriteRule rule) {
    this.processor = processor;
    this.rule = rule;
    this.ruleType = rule.getRuleType();

    // A null or empty string counts as blank. The regex flags are only set for non-blank fields,
    // so a ticked regex box on a blank field is ignored and its Pattern stays null.
    noMatchHeader = (rule.getMatchHeader() == null || rule.getMatchHeader().length() == 0);
    noMatchValue = (rule.getMatchValue() == null || rule.getMatchValue().length() == 0);
    noNewHeader = (rule.getNewHeader() == null || rule.getNewHeader().length() == 0);
    noNewValue = (rule.getNewValue() == null || rule.getNewValue().length() == 0);
    matchHeaderRegex = (!noMatchHeader && rule.isMatchHeaderRegex());
    matchValueRegex = (!noMatchValue && rule.isMatchValueRegex());

    matchHeader = rule.getMatchHeader();
    matchValue = rule.getMatchValue();
    newHeader = rule.getNewHeader();
    newValue = rule.getNewValue();

    // Body rules (type 7) match case-sensitively, all others case-insensitively
    int flags = (ruleType == 7 ? 0 : Pattern.CASE_INSENSITIVE);
    if (matchHeaderRegex) {
      headerPattern = Pattern.compile(rule.getMatchHeader(), flags);
    }
    if (matchValueRegex) {
      valuePattern = Pattern.compile(rule.getMatchValue(), flags);
    }
  }

  private static String buildUrl(ProxyEvent e) {
    return e.getProtocol() + "://" + e.getHost() +
        (e.getPort() == -1 ? "" : (":" + e.getPort())) + e.getPath();
  }

  public final void applyToEvent(ProxyEvent e) {
    // 4 = host, 5 = path, 6 = URL
    if (ruleType == 4 || ruleType == 5 || ruleType == 6) {
      String newStr;
      if (ruleType == 4) {
        newStr = e.getHost();
      } else if (ruleType == 5) {
        newStr = e.getPath();
      } else {
        newStr = buildUrl(e);
      }
      // A null host or path leaves the event untouched. A blank match value matches any current
      // value. Otherwise matchWholeValue chooses matches() or equals over find() or indexOf. The
      // literal tests here are case-sensitive, unlike valueMatches.
      if (newStr != null) {
        if (this.noMatchValue) {
          applyRewrite(e, null, newStr);
        } else if (this.matchValueRegex) {
          Matcher m = valuePattern.matcher(newStr);
          if (rule.isMatchWholeValue()) {
            if (m.matches()) {
              // The matcher is handed over after a successful test. Its replaceFirst and
              // replaceAll reset it and search again from the start.
              applyRewrite(e, m, newStr);
            }
          } else {
            if (m.find()) {
              applyRewrite(e, m, newStr);
            }
          }
        } else {
          if (rule.isMatchWholeValue()) {
            if (newStr.equals(matchValue)) {
              applyRewrite(e, null, newStr);
            }
          } else {
            if (newStr.indexOf(matchValue) != -1) {
              applyRewrite(e, null, newStr);
            }
          }
        }
      }
    } else if (ruleType == 8 || ruleType == 9 || ruleType == 10) {
      // Query param rules
      String query = e.getQuery();
      if (query != null) {
        ContentEncoding ce = new ContentEncoding();
        // Names keep their raw form, while values are URL-decoded. A token without '=' gets a null
        // value. StringTokenizer skips empty tokens, so "a=1&&b" gives the fields (a, "1") and (b,
        // null).
        StringTokenizer st = new StringTokenizer(query, "&");
        while (st.hasMoreTokens()) {
          String token = st.nextToken();
          int i = token.indexOf('=');
          if (i != -1) {
            ce.addField(token.substring(0, i), UrlCodec.decode(token.substring(i + 1)));
          } else {
            ce.addField(token, null);
          }
        }
        applyToFields(e, ce);

        // Modify query
        StringBuffer sb = new StringBuffer();
        // Each value is URL-encoded again, and a null value is written as a bare name, so "a=1&&b"
        // is written back as "a=1&b". A query with no tokens becomes "".
        int fieldCount = ce.getFieldCount();
        for (int i = 0; i < fieldCount; i++) {
          sb.append(ce.getFieldName(i));
          String value = ce.getFieldValue(i);
          if (value != null) {
            sb.append('=');
            sb.append(UrlCodec.encode(value));
          }
          if (i < (fieldCount - 1)) {
            sb.append('&');
          }
        }

        e.setQuery(sb.toString());
      }
    }
  }

  private void applyRewrite(ProxyEvent e, Matcher m, String value) {
    // Perform substitution
    String result;
    // m is non-null only when the value was matched by regex, and that is the only branch that
    // reads it. Replace type 1 replaces the first occurrence and any other type replaces all of
    // them.
    if (!noNewValue) {
      if (noMatchValue) {
        result = newValue;
      } else if (matchValueRegex) {
        if (rule.getReplaceType() == 1) {
          result = m.replaceFirst(newValue);
        } else {
          result = m.replaceAll(newValue);
        }
      } else {
        if (rule.getReplaceType() == 1) {
          result = replaceFirstOccurrence(value, matchValue, newValue);
        } else {
          result = StringUtils.replaceAll(value, matchValue, newValue);
        }
      }
    } else {
      // A blank New Value keeps the current value
      if (ruleType == 4) {
        result = e.getHost();
      } else if (ruleType == 5) {
        result = e.getPath();
      } else if (ruleType == 6) {
        result = buildUrl(e);
      } else {
        result = null;
      }
    }

    // Rewrites are logged only when the filter's debug flag is set.
    if (this.processor.debug) {
      this.processor.logRewrite(e, "Matched: " + rule, "Rewrite: " + result);
    }

    if (ruleType == 4) {
      e.setHost(result);
      // Also modify 'Host' header, if present
      if (e.getRequestHeader() != null && e.getRequestHeader().getField(HOST_HEADER) != null) {
        e.getRequestHeader().removeField(HOST_HEADER);
        e.getRequestHeader().addField(HOST_HEADER, result);
      }
    } else if (ruleType == 5) {
      e.setPath(result);
    } else if (ruleType == 6) {
      // Parse back into component parts
      try {
        // URL.getPort gives -1 when the rewritten URL has no explicit port, which matches
        // buildUrl's convention. Only protocol, host, port and path are copied back, so the
        // event's query stays as it was.
        URL url = new URL(result);
        e.setProtocol(url.getProtocol());
        e.setHost(url.getHost());
        e.setPort(url.getPort());
        e.setPath(url.getPath());
        // Also modify 'Host' header, if present
        if (e.getRequestHeader() != null && e.getRequestHeader().getField(HOST_HEADER) != null) {
          e.getRequestHeader().removeField(HOST_HEADER);
          e.getRequestHeader().addField(HOST_HEADER, e.getHost());
        }
      } catch (MalformedURLException ex) {
        // The URL constructor throws before any setter runs, so a malformed result leaves the
        // event unchanged and is only reported on standard error.
        System.err.println("Rewrite Headers: URL rewrite made bad URL: " + result);
        System.err.println(ex);
      }
    }
  }

  private void rewriteQuery(ProxyEvent e) {
    String query = e.getQuery();
    if (query != null) {
      ContentEncoding ce = new ContentEncoding();
      StringTokenizer st = new StringTokenizer(query, "&");
      while (st.hasMoreTokens()) {
        String token = st.nextToken();
        int i = token.indexOf('=');
        if (i != -1) {
          ce.addField(token.substring(0, i), UrlCodec.decode(token.substring(i + 1)));
        } else {
          ce.addField(token, null);
        }
      }
      applyToFields(e, ce);

      // Modify query
      StringBuffer sb = new StringBuffer();
      int fieldCount = ce.getFieldCount();
      for (int i = 0; i < fieldCount; i++) {
        sb.append(ce.getFieldName(i));
        String value = ce.getFieldValue(i);
        if (value != null) {
          sb.append('=');
          sb.append(UrlCodec.encode(value));
        }
        if (i < (fieldCount - 1)) {
          sb.append('&');
        }
      }

      e.setQuery(sb.toString());
    }
  }

  /**
   * Chooses which fields of ce the rule acts on. With a blank match name it takes every field.
   * Otherwise it takes fields whose whole name matches headerPattern, or whose name equals
   * matchHeader ignoring case. Indices are corrected for removals made during the loop. For
   * example, with 3 fields, removing field 0 leaves 2, so loop index 1 becomes 1 - (3 - 2) = 0.
   * Adds only append fields, and Math.max keeps the shift at zero when the count grows.
   */
  public final void applyToFields(ProxyEvent e, ContentEncoding ce) {
    // The single-add branch runs only for add rules (1 or 8) with a blank match value and both a
    // new name and a new value. It adds one field rather than one per existing field. The index -1
    // it passes is never read, because both new parts are present.
    if (noMatchHeader) {
      // 1 = add header, 8 = add query param
      if (!((ruleType == 1 || ruleType == 8) && noMatchValue) ||
              noNewHeader ||
              noNewValue) {
        // Make a copy of the field values as individual fields may be removed by actionHeadersAndNext;
        // each field removed so far moves the later ones down by one in ce
        List values = new ArrayList(ce.getFieldValues());
        for (int i = 0; i < values.size(); i++) {
          applyToField(e, ce, i - Math.max(0, values.size() - ce.getFieldCount()), null, (String) values.get(i));
        }
      } else {
        // Add rule without match value: add the field once
        applyToField(e, ce, -1, null, null);
      }
    } else {
      if (matchHeaderRegex) {
        // Make a copy of the field names and values as the encoding may be changed by
        // actionHeadersAndNext meanwhile; each field removed so far moves the later ones down by one
        List fieldNames = new ArrayList(ce.getFieldNames());
        List fieldValues = new ArrayList(ce.getFieldValues());
        for (int i = 0; i < fieldNames.size(); i++) {
          String name = (String) fieldNames.get(i);
          // The matcher is kept so the new name can refer to groups from the matched name.
          Matcher m = headerPattern.matcher(name);
          if (m.matches()) {
            applyToField(e, ce, i - Math.max(0, fieldNames.size() - ce.getFieldCount()), m, (String) fieldValues.get(i));
          }
        }
      } else {
        // Make a copy of the field names and values as the encoding may be changed by
        // actionHeadersAndNext meanwhile; each field removed so far moves the later ones down by one
        List fieldNames = new ArrayList(ce.getFieldNames());
        List fieldValues = new ArrayList(ce.getFieldValues());
        for (int i = 0; i < fieldNames.size(); i++) {
          String name = (String) fieldNames.get(i);
          if (name.equalsIgnoreCase(matchHeader)) {
            applyToField(e, ce, i - Math.max(0, fieldNames.size() - ce.getFieldCount()), null, (String) fieldValues.get(i));
          }
        }
      }
    }
  }

  /**
   * A null value, such as a query param with no '=', is matched as the empty string.
   */
  private void applyToField(ProxyEvent e, ContentEncoding ce, int i, Matcher matcher, String value) {
    if (value == null) {
      value = "";
    }
    if (noMatchValue) {
      // No match value: any value matches
      actionHeadersAndNext(e, ce, i, matcher, null, value);
    } else {
      if (matchValueRegex) {
        // findMatcher uses matches() for whole-value rules and find() otherwise, and returns null
        // when there is no match.
        Matcher valueMatcher = findMatcher(value, rule.isMatchWholeValue());
        if (valueMatcher != null) {
          actionHeadersAndNext(e, ce, i, matcher, valueMatcher, value);
        }
      } else {
        if (valueMatches(value, rule.isMatchWholeValue())) {
          actionHeadersAndNext(e, ce, i, matcher, null, value);
        }
      }
    }
  }

  /**
   * Remove rules drop field i and ignore any new name or value. Unlike rewrites, removals are
   * logged even when debug is off.
   */
  private void actionHeadersAndNext(ProxyEvent e, ContentEncoding ce, int i, Matcher matcher, Matcher valueMatcher, String previousValue) {
    // 2 = remove header, 10 = remove query param
    if (ruleType == 2 || ruleType == 10) {
      processor.logRewrite(e, "Matched: " + rule, "Removing: " + ce.getFieldName(i));
      ce.removeField(i);
    } else {
      String newHeaderNew = null;
      if (!noNewHeader) {
        if (matchHeaderRegex) {
          // The name matched in full, so replaceFirst replaces the whole name. Pattern "X-(.*)",
          // name "X-Foo" and new name "Y-$1" give "Y-Foo".
          newHeaderNew = matcher.replaceFirst(newHeader);
        } else {
          // Literal Header strings
          newHeaderNew = newHeader;
        }
      } else {
        // A blank new name keeps field i's current name.
        newHeaderNew = ce.getFieldName(i);
      }

      String newValueNew = null;
      if (!noNewValue) {
        if (noMatchValue) {
          newValueNew = newValue;
        } else if (matchValueRegex) {
          // Replace type 1 replaces the first match and any other type replaces all matches.
          if (rule.getReplaceType() == 1) {
            newValueNew = valueMatcher.replaceFirst(newValue);
          } else {
            newValueNew = valueMatcher.replaceAll(newValue);
          }
        } else {
          if (rule.getReplaceType() == 1) {
            newValueNew = replaceFirstOccurrence(previousValue, matchValue, newValue);
          } else {
            newValueNew = StringUtils.replaceAll(previousValue, matchValue, newValue);
          }
        }
      } else {
        // A blank new value keeps field i's current value, which may be null for a bare query
        // param.
        newValueNew = ce.getFieldValue(i);
      }

      if (this.processor.debug) {
        this.processor.logRewrite(e, "Matched: " + rule, "Rewrite: " + newValueNew);
      }

      // 1/8 add a field, 3/9 modify the matched field
      if (ruleType == 1 || ruleType == 8) {
        // Add rules append to the end, so the indices of fields that have not been visited yet
        // stay valid.
        ce.addField(newHeaderNew, newValueNew);
      } else if (ruleType == 3 || ruleType == 9) {
        ce.setField(i, newHeaderNew, newValueNew);
      } else {
        // Only types 1, 2, 3, 8, 9 and 10 are handled here. Any other type reaching this point
        // throws.
        throw new IllegalStateException("Unsupported rewrite rule type in actionHeadersAndNext: " + ruleType);
      }
    }
  }

  /**
   * Rewrites a string without touching any event. When matchWholeValue is set and the whole value
   * does not match, the input comes back unchanged. Here replace type 2 replaces all occurrences
   * and any other type only the first. applyRewrite and actionHeadersAndNext instead treat 1 as
   * first and any other type as all.
   */
  public final String rewriteValue(String value) {
    if (noMatchValue) {
      return newValue; // No match value: the new value replaces the whole value
    } else if (matchValueRegex) {
      Matcher matcher = valuePattern.matcher(value);
      if (rule.isMatchWholeValue() && !matcher.matches()) {
        return value;
      } else {
        if (rule.getReplaceType() == 2) {
          return matcher.replaceAll(newValue);
        } else {
          return matcher.replaceFirst(newValue);
        }
      }
    } else {
      if (rule.isMatchWholeValue() && !value.equals(matchValue)) {
        return value;
      } else {
        if (rule.getReplaceType() == 2) {
          return StringUtils.replaceAll(value, matchValue, newValue);
        } else {
          // For example, value "a-b-c", match "-" and new value "+" give "a+b-c".
          return replaceFirstOccurrence(value, matchValue, newValue);
        }
      }
    }
  }

  private Matcher findMatcher(String value, boolean wholeValue) {
    Matcher matcher = valuePattern.matcher(value);
    if (wholeValue) {
      if (matcher.matches()) {
        return matcher;
      } else {
        return null;
      }
    } else {
      if (matcher.find()) {
        return matcher;
      } else {
        return null;
      }
    }
  }

  /**
   * Literal value test that ignores case. Whole-value mode compares the full string, and otherwise
   * matchValue is searched for as a substring, so "Abc" matches the value "xABCy".
   */
  private boolean valueMatches(String value, boolean wholeValue) {
    if (wholeValue) {
      if (matchValue.equalsIgnoreCase(value)) {
        return true;
      } else {
        return false;
      }
    } else {
      if (value.toLowerCase().indexOf(matchValue.toLowerCase()) != -1) {
        return true;
      } else {
        return false;
      }
    }
  }

  /**
   * Plain text replacement with no regex meaning. For example, ("a-b-c", "-", "+") gives "a+b-c".
   * When find does not occur, source is returned as it is.
   */
  private static String replaceFirstOccurrence(String source, String find, String replace) {
    int i = source.indexOf(find);
    if (i != -1) {
      return source.substring(0, i) + replace + source.substring(i + find.length());
    } else {
      return source;
    }
  }

  public final String toString() {
    return this.rule.toString();
  }

}
