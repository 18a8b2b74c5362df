/*
 * Holds native tree handles with the mode that built them.
 */
package jp.co.cyvolor.evsupport_eu.fragmentsRetained.pointController.treeControllerClasses

data class TreeContainer(var mode: Mode = Mode.unassigned, var ptrs: List<Long> = emptyList())
{

  /**
   * Needs a matching mode and at least one handle.
   */
  fun has(mode: Mode) = this.mode == mode && this.ptrs.isNotEmpty()

  fun clear()
  {
    ptrs = emptyList()
    mode = Mode.unassigned
  }

  enum class Mode
  {
    unassigned,
    isCluster,
    isAreaDependent
  }

}//End data class
