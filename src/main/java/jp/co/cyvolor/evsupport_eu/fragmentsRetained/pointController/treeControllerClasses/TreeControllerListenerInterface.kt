/*
 * Receives user-facing text that the tree controller wants shown.
 */
package jp.co.cyvolor.evsupport_eu.fragmentsRetained.pointController.treeControllerClasses

interface TreeControllerListenerInterface
{

  fun showMessage(text: String)

}//End interface
