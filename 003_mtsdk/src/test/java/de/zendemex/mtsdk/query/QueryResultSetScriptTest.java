/*
 * Checks QueryResultSet as a Rhino script object and QueryParser selector lists. The script tests
 * enter a Rhino Context on the current thread, build a standard scope, give the result set that
 * scope as its parent and bind it as result. They then evaluate a script and exit the Context in
 * finally, so it is released even when an assertion fails.
 */
package de.zendemex.mtsdk.query;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.mtos.Container;

class QueryResultSetScriptTest {

	@Test
	void emptyResultBehavesAsASealedScriptObject() {
		Context cx = Context.enter();
		try {
			Scriptable scope = cx.initStandardObjects();
			// An empty list with its selector text: the script below writes to it and reads past
			// its end.
			QueryResultSet result = new QueryResultSet(new ArrayList<MtContainer>(), "#nothing");
			result.setParentScope(scope);
			ScriptableObject.putProperty(scope, "result", result);
			// indices beyond the set are not found, assignments to nothing are dropped without error
			Object out = cx.evaluateString(scope,
					"result.visible = false; [result.length, typeof result[0], typeof result.get, 'length' in result].join()",
					"test", 1, null);
			assertEquals("0,undefined,function,true", Context.toString(out));
		} finally {
			Context.exit();
		}
	}

	@Test
	void aQueryGoesOnAfterAnAsterisk() throws Exception {
		Container root = new Container("root"), a = new Container("a"), inner = new Container("inner"), b = new Container("b");
		root.addChild(a);
		a.addChild(inner);
		root.addChild(b);
		// The comma joins two selectors: '#a *' matches the descendants of a, giving inner, and
		// '#b' gives b. A set is compared because the order of results is not checked.
		List<MtContainer> found = new QueryParser().parse("#a *, #b").query(root).getContainerList();
		assertEquals(Set.of(inner, b), new HashSet<MtContainer>(found));
	}

	@Test
	void aMethodIsCalledOncePerContainer() throws Exception {
		Context cx = Context.enter();
		try {
			Scriptable scope = cx.initStandardObjects();
			Container box = new Container("box");
			List<MtContainer> list = new ArrayList<MtContainer>();
			list.add(box);
			QueryResultSet result = new QueryResultSet(list, "#box");
			result.setParentScope(scope);
			ScriptableObject.putProperty(scope, "result", result);
			// scaleRotateByAbout has two overloads
			cx.evaluateString(scope, "result.scaleRotateByAbout(1, 30, 0, 0)", "test", 1, null);
			// 30 rather than 60 shows that the call reached the single box once, despite the two
			// overloads.
			assertEquals(30, box.getRotation(), 1e-9);
		} finally {
			Context.exit();
		}
	}
}
