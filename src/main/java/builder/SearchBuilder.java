package builder;

import app.App;
import app.TreeInfo;

import appGUI.Frame;
import appGUI.ProgressBar;
import appGUI.Tree;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

public class SearchBuilder extends TreeBuilder implements Runnable
{
    /**
     * This is initialised to this at construction, so the anonymous listeners and the build()
     * checks refer to the same instance.
     */
    private SearchBuilder sb_ = this;

    public SearchBuilder()
    {
        super();
        // fThreaded_ is set so that the TreeBuilder base runs the build on its own thread.
        fThreaded_ = true;
    }

    /**
     * Builds the dirInfo stats
     */
    public void build(DefaultMutableTreeNode node)
    {
        node_ = node;

        // check whether building is allowed
        if (!BuilderManager.get().isOkToBuild(sb_))
        {
            // still notify listeners with build and complete events
            fireEvent(new TreeBuilder.BuildEvent(sb_));
            // A refused build still fires both events, so listeners waiting for completion are not
            // left hanging.
            fireEvent(new TreeBuilder.CompleteEvent(sb_));
            return;
        }

        // start thread
        start(true);

    } // build(DefaultMutableTreeNode node)

    /**
     * Every exit path calls finishBuild() and then either expands the tree or shows the message.
     * Any other Throwable is passed on again after the same clean-up.
     */
    public void run()
    {
        try
        {
            // add stop listener
            progressBar.addEventListener(new ProgressBar.StopEventListener()
            {
                public void eventOccurred(ProgressBar.StopEvent evt)
                {
                    // Stopping a search clears the search filter and clicks the search button. It
                    // does not call stop() on the builder directly.
                    App.get().setSearchFilter(null);
                    Frame.get().btnSearch.doClick();
                }
            });

            // build dirInfo
            runBuild();

        } // try
        catch (InterruptedException e)
        {
            // finish build
            finishBuild();

            // expand tree to current node
            if (BuilderManager.get().builderRunningCount() < 2)
                Tree.get().expandTo(((TreeInfo) node_.getUserObject()).getPath(), true);
            else
                // display message
                JOptionPane.showMessageDialog(Frame.get().getContainer(), "builder is running");

            // Cancelling a search still finishes the build and expands the tree to the node. The
            // tree is expanded only when no other builder is running; otherwise a message is shown
            // instead.
            return;
        }
        catch (Throwable e)
        {
            // finish build
            finishBuild();

            // expand tree to current node
            if (BuilderManager.get().builderRunningCount() < 2)
                Tree.get().expandTo(((TreeInfo) node_.getUserObject()).getPath(), true);
            else
                // display message
                JOptionPane.showMessageDialog(Frame.get().getContainer(), "builder is running");

            // rethrow e
            throw e;

        }

        // finish build
        finishBuild();

        // expand tree to current node
        if (BuilderManager.get().builderRunningCount() < 2)
            Tree.get().expandTo(((TreeInfo) node_.getUserObject()).getPath(), true);
        else
            // display message
            JOptionPane.showMessageDialog(Frame.get().getContainer(), "builder is running");
    }

} // class SearchBuilder
