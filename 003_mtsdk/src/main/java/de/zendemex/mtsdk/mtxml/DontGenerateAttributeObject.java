/*
 * Declares no members; a class implementing it gains only this marker type.
 */
package de.zendemex.mtsdk.mtxml;

public interface DontGenerateAttributeObject
{
}
