/*
 * Sorts the active rules of one RewriteSet into separate RuleApplier arrays by rule type and by
 * the request and response flags, and answers host matching by delegating to the set. All sorting
 * happens once in the constructor, and the getters then return those arrays. Rule types 4, 5, 6,
 * 8, 9 and 10 go to the URL array, type 7 goes to the two body arrays, and every other type goes
 * to the request and response arrays. A rule whose regex does not compile is dropped here, so
 * later stages never see it.
 */
package com.xk72.charles.tools.rewrite;

import com.xk72.proxy.ProxyEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.PatternSyntaxException;

final class CompiledRewriteSet {

  private RewriteSet set;
  private RuleApplier[] requestRules;
  private RuleApplier[] responseRules;
  private RuleApplier[] urlRules;
  private RuleApplier[] bodyRequestRules;
  private RuleApplier[] bodyResponseRules;

  private RewriteFilter owner;

  public CompiledRewriteSet(RewriteFilter owner, RewriteSet rs) {
    this.set = rs;

    List requestModifiers = new ArrayList();
    List responseModifiers = new ArrayList();
    List urlModifiers = new ArrayList();
    List bodyRequestModifiers = new ArrayList();
    List bodyResponseModifiers = new ArrayList();

    // Rules are visited in list order and appended, so each array keeps the set's rule order.
    // Inactive rules never get an applier.
    for (int i = 0; i < rs.getRules().size(); i++) {
      RewriteRule rule = (RewriteRule) rs.getRules().get(i);
      if (!rule.isActive()) {
        continue;
      }
      try {
        // Building the applier compiles any regex in the rule. A PatternSyntaxException from an
        // invalid pattern lands in the empty catch below, so that rule is left out of every array
        // while the remaining rules are still compiled.
        RuleApplier ruleApplier = new RuleApplier(owner, rule);
        switch (rule.getRuleType()) {
          // host, path, URL and query param rules
          case 4:
          case 5:
          case 6:
          case 8:
          case 9:
          case 10:
            // URL and query param rules go into this one list whatever their request and response
            // flags say.
            urlModifiers.add(ruleApplier);
            break;
          // body rules
          case 7:
            // A rule flagged for both request and response is put into both lists and shares one
            // applier instance.
            if (rule.isMatchRequest()) {
              bodyRequestModifiers.add(ruleApplier);
            }
            if (rule.isMatchResponse()) {
              bodyResponseModifiers.add(ruleApplier);
            }
            break;
          default:
            if (rule.isMatchRequest()) {
              requestModifiers.add(ruleApplier);
            }
            if (rule.isMatchResponse()) {
              responseModifiers.add(ruleApplier);
            }
            break;
        }
      } catch (PatternSyntaxException e) {
      }
    }

    this.requestRules = new RuleApplier[requestModifiers.size()];
    requestModifiers.toArray(this.requestRules);

    this.responseRules = new RuleApplier[responseModifiers.size()];
    responseModifiers.toArray(this.responseRules);

    this.urlRules = new RuleApplier[urlModifiers.size()];
    urlModifiers.toArray(this.urlRules);

    this.bodyRequestRules = new RuleApplier[bodyRequestModifiers.size()];
    bodyRequestModifiers.toArray(this.bodyRequestRules);

    this.bodyResponseRules = new RuleApplier[bodyResponseModifiers.size()];
    bodyResponseModifiers.toArray(this.bodyResponseRules);
  }

  /**
   * Delegates to the RewriteSet, so host matching follows the set's own host settings and not any
   * single rule.
   */
  public final boolean matchesHost(ProxyEvent e) {
    return this.set.matchHost(e);
  }

  public final RuleApplier[] getRequestRules() {
    return this.requestRules;
  }

  public final RuleApplier[] getResponseRules() {
    return this.responseRules;
  }

  public final RuleApplier[] getBodyResponseRules() {
    return this.bodyResponseRules;
  }

  public final RuleApplier[] getUrlRules() {
    return this.urlRules;
  }

  private RewriteSet getRewriteSet() {
    return this.set;
  }

  public final RuleApplier[] getBodyRequestRules() {
    return this.bodyRequestRules;
  }

}
