/*
 * Builds the text of a bash if-statement. The constructor takes the condition, Then and Else set
 * the branches and return this for chaining, and toString renders through BashHelper.IF.
 */
package com.calvetro.pipelinestools.workflow;

    public class IFObject {

    String cond = "";
    String body = "";
    String elseBody = "";

    public IFObject(String cond) {
        this.cond = cond;
    }
 
    public IFObject Then(String body) {
        this.body = body;
        return this;
    }

    public IFObject Else(String elseBody) {
        this.elseBody = elseBody;
        return this;
    }

    @Override
    public String toString() {
        // An empty else body selects the two-argument form, so Else("") renders the same as never
        // calling Else.
        if (elseBody.isEmpty())
            return BashHelper.IF(cond, body);
        else
            return BashHelper.IF(cond, body, elseBody);
    }

}
