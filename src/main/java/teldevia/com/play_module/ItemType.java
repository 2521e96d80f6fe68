/*
 * Kinds of playable item; ChData holds one in its itemType field.
 */
package teldevia.com.play_module;

public enum ItemType {
     VIDEO,RADIO,VR
    ,VOD
}
