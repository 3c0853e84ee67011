package unnamed;

/**
 * Holds a name, a ListMenu value and two TreeNode links, which the constructor leaves null.
 */
public final class TreeNode
{
  public String name;
  public ListMenu value;

  public TreeNode older;
  public TreeNode newer;


  public TreeNode(String id, ListMenu menu)
  {
    /* ID String for element. */
    name = id;
    /* Associated value. */
    value = menu;

    return;
  }
}
