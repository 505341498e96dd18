package com.ibm.rsar.team.build.ui.buildconfigurationeditor;

import com.ibm.rsar.analysis.RuleDomain;
import com.ibm.rsar.team.core.editor.IRSARTeamEditor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * The rule provider tree of the configuration editor page. The editor loads this class by name and
 * reaches each member by reflection. The top items are the analyzer's rule providers, their
 * children the rules, and the checked rules are the rule selection.
 */
public class RSARDomainContribution 
{
  /**
   * Null until createProviderTree runs, so every other method throws NullPointerException if
   * called earlier.
   */
  private Tree providerTree;

  /**
   * Adds the check-box tree to the cell right of the tree radio button. Every change of a check
   * calls editor.setDirty().
   */
  public void createProviderTree(final IRSARTeamEditor editor, Composite composite)
  {
    // SWT.CHECK gives each item a check box and reports its toggles as Selection events with
    // detail CHECK.
    this.providerTree = new Tree(composite, SWT.CHECK | SWT.BORDER);
    this.providerTree.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
    for (String provider : RuleDomain.getProviders()) {
      TreeItem providerItem = new TreeItem(this.providerTree, SWT.NONE);
      providerItem.setText(provider);
      // The tree is two levels deep, providers over rules, and ruleItems() relies on that shape.
      for (Map.Entry<String, String> rule : RuleDomain.getRules(provider).entrySet()) {
        TreeItem ruleItem = new TreeItem(providerItem, SWT.NONE);
        ruleItem.setText(rule.getValue());
        // the rule id is what the rule string holds
        ruleItem.setData(rule.getKey());
      }
      providerItem.setExpanded(true);
    }

    this.providerTree.addListener(SWT.Selection, 
      new Listener() {
        public void handleEvent(Event event) {
          if (event.detail == SWT.CHECK) {
            // checking a provider checks or unchecks all its rules
            TreeItem item = (TreeItem)event.item;
            // For a rule item this loop is empty, so only dirtiness is marked. A provider's own
            // check never follows from its rules.
            for (TreeItem ruleItem : item.getItems()) {
              ruleItem.setChecked(item.getChecked());
            }
            editor.setDirty();
          }
        }
      }
    );
  }

  /**
   * The ids of the checked rules joined with commas, "" when none is checked.
   */
  public String getRuleString()
  {
    List<String> ruleIds = new ArrayList<String>();
    for (TreeItem ruleItem : ruleItems()) {
      if (ruleItem.getChecked()) {
        ruleIds.add((String)ruleItem.getData());
      }
    }
    // In tree order; for example, checked naming.constant and performance.boxing give
    // "naming.constant,performance.boxing".
    return String.join(",", ruleIds);
  }

  /**
   * Checks the rules that a rule string names, and only those. Returns false when it names no rule,
   * or a rule that the domain does not have.
   */
  public Boolean updateModelFromString(String ruleString)
  {
    // On a false return, the rules named before the unknown id stay checked.
    resetModel();
    List<TreeItem> ruleItems = ruleItems();
    boolean named = false;
    // Ids are trimmed. "" splits to one empty id, which matches nothing, so it returns false.
    // Trailing empty parts are dropped, so "a," reads as "a". A null string throws.
    for (String ruleId : ruleString.split(",")) {
      TreeItem found = null;
      for (TreeItem ruleItem : ruleItems) {
        if (ruleItem.getData().equals(ruleId.trim())) {
          found = ruleItem;
          break;
        }
      }
      if (found == null) {
        return Boolean.FALSE;
      }
      found.setChecked(true);
      named = true;
    }
    // This is false only when the split is empty, as for ",".
    return Boolean.valueOf(named);
  }

  public void resetModel()
  {
    for (TreeItem providerItem : this.providerTree.getItems()) {
      providerItem.setChecked(false);
    }
    for (TreeItem ruleItem : ruleItems()) {
      ruleItem.setChecked(false);
    }
  }

  public void changeTreeEnablement(boolean enabled)
  {
    this.providerTree.setEnabled(enabled);
  }

  public Boolean isTreeEnabled()
  {
    return Boolean.valueOf(this.providerTree.getEnabled());
  }

  private List<TreeItem> ruleItems()
  {
    List<TreeItem> ruleItems = new ArrayList<TreeItem>();
    for (TreeItem providerItem : this.providerTree.getItems()) {
      ruleItems.addAll(List.of(providerItem.getItems()));
    }
    return ruleItems;
  }
}
