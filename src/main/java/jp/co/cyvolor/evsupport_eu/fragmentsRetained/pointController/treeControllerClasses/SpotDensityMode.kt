/*
 * Pairs each density level with a numeric factor and display label.
 */
package jp.co.cyvolor.evsupport_eu.fragmentsRetained.pointController.treeControllerClasses

enum class SpotDensityMode(val value: Double, val key: String)
{
  normal(2.5, "Normal density"),
  high(6.0, "High density");

}//End enumeration class
