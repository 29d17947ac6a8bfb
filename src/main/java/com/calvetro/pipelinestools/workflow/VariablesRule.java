/*
 * Links a condition on one JobVariable to an action on another, such as enabling, disabling,
 * resetting, setting a value, changing required status or changing the title. Each constructor
 * registers the rule as a rule of the condition variable and an action of the target, then calls
 * enforceRules so it takes effect at once. Constructors with a trailing boolean also build an
 * opposite rule with the inverted condition and a counter-action, so the target returns to its
 * earlier state when the condition stops holding. isTrue evaluates the condition against the
 * variable's current value, and applyRule carries out the action when it holds.
 */
package com.calvetro.pipelinestools.workflow;

import com.calvetro.pipelinestools.workflow.variables.JobVariable;

public class VariablesRule {

	public enum Condition {
		True, False, EqualTo, NotEqualTo, Contain, NotContain
	}

	public enum Action {
		Enable, Disable, Reset, SetValueTo, SetToRequired, SetToNotRequired, ChangeTitle
	}

	private JobVariable conVariable;
	private JobVariable actionVar;

	private Condition con;
	private Action action;

	private String conValue;
	private String actionValue;

	public VariablesRule(JobVariable v1, JobVariable v2, Condition condition, Action action) {
		con = condition;
		this.action = action;
		conVariable = v1;
		actionVar = v2;
		conVariable.addRule(this);
		actionVar.addAction(this);
		conVariable.enforceRules();
	}

	/**
	 * The chained constructor enforces before the reverse rule exists, so enforcement runs again
	 * afterwards so that both rules are applied.
	 */
	public VariablesRule(JobVariable v1, JobVariable v2, Condition condition, Action action, boolean reverseRule) {
		this(v1, v2, condition, action);
		addReverseRule();
		v1.enforceRules();
	}

	public VariablesRule(JobVariable v1, JobVariable v2, Condition condition, Action action, String conValue,
			String actionValue) {
		con = condition;
		this.action = action;
		conVariable = v1;
		actionVar = v2;
		this.actionValue = actionValue;
		this.conValue = conValue;
		conVariable.addRule(this);
		actionVar.addAction(this);
		conVariable.enforceRules();
	}

	public VariablesRule(JobVariable v1, JobVariable v2, Condition condition, Action action, String conValue,
			String actionValue, boolean reverseRule) {
		this(v1, v2, condition, action, conValue, actionValue);
		addReverseRule();
		v1.enforceRules();
	}

	/**
	 * The chained constructor enforces while conValue is still null, so enforcement is repeated
	 * here once the real comparison value is set.
	 */
	public VariablesRule(JobVariable v1, JobVariable v2, Condition condition, Action action, String conValue) {
		this(v1, v2, condition, action);
		this.conValue = conValue;
		conVariable.enforceRules();
	}

	public VariablesRule(JobVariable v1, JobVariable v2, Condition condition, Action action, String conValue,
			boolean reverseRule) {
		this(v1, v2, condition, action, conValue);
		addReverseRule();
		v1.enforceRules();
	}

	/**
	 * Example: EqualTo "yes" with Enable yields NotEqualTo "yes" with Disable. SetToRequired and
	 * SetToNotRequired swap, and Reset and SetValueTo both map to Reset. ChangeTitle keeps its
	 * action, but its value is the target's current name, so the title reverts. The new rule is
	 * built by the four-argument constructor, which registers and enforces it before the condition
	 * value is copied in, which is why the calling constructors enforce again.
	 */
	private void addReverseRule() {
		Action newAction = Action.SetValueTo;
		Condition newCondition = Condition.EqualTo;
		String newActionValue = this.actionValue;
		String newConValue = this.conValue;

		if (this.con == Condition.EqualTo)
			newCondition = Condition.NotEqualTo;
		if (this.con == Condition.NotEqualTo)
			newCondition = Condition.EqualTo;

		if (this.con == Condition.Contain)
			newCondition = Condition.NotContain;
		if (this.con == Condition.NotContain)
			newCondition = Condition.Contain;

		if (this.con == Condition.True)
			newCondition = Condition.False;
		if (this.con == Condition.False)
			newCondition = Condition.True;

		if (this.action == Action.Enable)
			newAction = Action.Disable;

		if (this.action == Action.Disable)
			newAction = Action.Enable;

		if (this.action == Action.ChangeTitle) {
			newAction = Action.ChangeTitle;
			newActionValue = actionVar.getDescFriendlyName();
		}

		if (this.action == Action.SetToNotRequired)
			newAction = Action.SetToRequired;

		if (this.action == Action.SetToRequired)
			newAction = Action.SetToNotRequired;

		if (newAction == Action.SetValueTo)
			newAction = Action.Reset;

		if (newAction == Action.Reset)
			newAction = Action.Reset;

		if (newAction == Action.SetValueTo)
			return;

		VariablesRule newRule = new VariablesRule(conVariable, actionVar, newCondition, newAction);
		newRule.setActionValue(newActionValue);
		newRule.setConValue(newConValue);
	}

	public void setConValue(String conValue) {
		this.conValue = conValue;
	}

	public void setActionValue(String actionValue) {
		this.actionValue = actionValue;
	}

	public JobVariable getCondtionVariable() {
		return this.conVariable;
	}

	public JobVariable getActionVariable() {
		return this.actionVar;
	}

	public Condition getCondition() {
		return this.con;
	}

	public Action getAction() {
		return this.action;
	}

	public String getActionValue() {
		return this.actionValue;
	}

	public String getConditionValue() {
		return this.conValue;
	}

	/**
	 * Inside the matching branch the condition is known to be true, so Enable sets the target
	 * enabled and Disable sets it disabled; both then reset the target. When the condition is
	 * false nothing changes.
	 */
	public boolean applyRule(JobVariable conVariable, JobVariable actionVar) {
		boolean isConTrue = this.isTrue(conVariable);
		if (isConTrue) {
			// En/Dis Action
			if (this.action == Action.Enable) {
				actionVar.setEnable(isConTrue);
				actionVar.reset();
				return true;
			}

			else if (this.action == Action.Disable) {
				actionVar.setEnable(!isConTrue);
				actionVar.reset();
				return true;
			}

			else if (this.action == Action.SetToRequired) {
				actionVar.setRequired(true);
				return true;
			} else if (this.action == Action.SetToNotRequired) {
				actionVar.setRequired(false);
				return true;
			} else if (this.action == Action.SetValueTo) {
				actionVar.setValue(actionValue);
				return true;
			} else if (this.action == Action.Reset) {
				actionVar.setDefualt();
				return true;
			} else if (this.action == Action.ChangeTitle) {
				actionVar.setDescVarName(actionValue);
			}
		}
		return true;
	}

	/**
	 * For MultiList, the value holds selections separated by newlines, and each is trimmed before
	 * comparison; for example "a\n b" with conValue "b" satisfies EqualTo.
	 */
	public boolean isTrue(JobVariable jobVariable) {
		if (con == Condition.EqualTo) {
			String varValue = jobVariable.getValue();
			if (varValue != null && jobVariable.getDescVarType() == VariableDesc.VariableType.MultiList) {
				for (String selected : varValue.split("\n")) {
					if (selected.trim().equals(this.conValue))
						return true;
				}
			} else if (varValue != null && varValue.trim().equals(this.conValue))
				return true;
		}

		if (con == Condition.NotEqualTo) {
			String varValue = jobVariable.getValue();
			if (varValue != null && jobVariable.getDescVarType() == VariableDesc.VariableType.MultiList) {
				String[] selectedValues = varValue.split("\n");
				// A value made only of newlines splits into no elements, so the check falls
				// through to the final false.
				if (selectedValues.length != 0) {
					for (String selected : selectedValues) {
						if (selected.trim().equals(this.conValue))
							return false;
					}
					return true;
				}
			} else if (varValue != null && !varValue.trim().equals(this.conValue))
				return true;
		}

		if (con == Condition.Contain || con == Condition.NotContain) {
			String varValue = jobVariable.getValue();
			// A null value or a null conValue counts as not containing, which makes NotContain
			// true.
			boolean conditionEvalue = varValue != null && this.conValue != null && varValue.contains(this.conValue);

			if (con == Condition.Contain)
				return conditionEvalue;
			else
				return !conditionEvalue;
		}

		if (con == Condition.True) {
			String varValue = jobVariable.getValue();
			if (varValue != null && varValue.equalsIgnoreCase("true"))
				return true;
		}

		if (con == Condition.False) {
			String varValue = jobVariable.getValue();
			// An empty value counts as false as well as "false" in any letter case; True needs
			// "true" in any case.
			if (varValue != null && (varValue.equalsIgnoreCase("false") || varValue.isEmpty()))
				return true;
		}

		return false;
	}

/**
 * For an Enable rule, adds a SetToRequired rule with the same condition and value, and through its
 * reverse a SetToNotRequired rule under the inverted condition, so the target is required exactly
 * while it is enabled.
 */
public static void addRequiredRules(VariablesRule rule) {
		
		if (rule.action == Action.Enable) {
			new VariablesRule(rule.conVariable,rule.actionVar,  rule.con, Action.SetToRequired, rule.conValue,true);
		}
		
	}




}
