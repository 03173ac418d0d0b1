/*
 * Holds an x/y coordinate that is attached as an attribute object to a drawable. Each setter for x
 * or y notifies the carrier through PointChangeObserver, but only when the carrier implements it
 * and is initialized. Setting the id notifies nobody.
 */
package de.zendemex.mtsdk.plugin.drawable;

import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtScriptable;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;

/**
 * A named 2D point; its id doubles as its script scope name.
 */
public class Point extends MtAttributeObjectBase implements MtExtension, MtScriptable {
	
	private double x;
	private double y;
	
	private String id;

	@Override
	public String getScopeName() {
		return id;
	}
	
	@Override
	public String getXsdFileName() {
		return "drawable";
	}
	
	public double getX() {
		return x;
	}
	
	public void setX(double x) {
		this.x = x;
		onUpdate();
	}
	
	public double getY() {
		return y;
	}
	
	public void setY(double y) {
		this.y = y;
		onUpdate();
	}
	
	public String getId(){
		return id;
	}
	
	public void setId(String id){
		this.id = id;
	}
	
	private void onUpdate()
	{	
		// Changes made before init are not reported, which is fine because onInit reads the
		// current coordinates anyway.
		if(carrier instanceof PointChangeObserver && carrier.isInitialized()) {
			((PointChangeObserver)carrier).PointChanged(this);
		}
	}
	
}
