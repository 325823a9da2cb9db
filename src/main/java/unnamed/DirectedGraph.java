package unnamed;

import android.support.v4.util.Pools;
import android.support.v4.util.SimpleArrayMap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * A tool class to perform operations in a directed graph.
 */
public final class DirectedGraph<T> {
	/**
	 * Recycles adjacency lists; clear() returns lists here and addEdge takes them back, keeping at
	 * most ten spare.
	 */
	private final Pools.Pool<ArrayList<T>> listPool = new Pools.SimplePool<>(10);

	/**
	 * Maps each node to its outgoing targets; a null value means the node has no outgoing edges
	 * yet.
	 */
	private final SimpleArrayMap<T, ArrayList<T>> adjacency = new SimpleArrayMap<>();
	/**
	 * Reused on every sort, so the list returned by topologicalSort is overwritten by the next
	 * call.
	 */
	private final ArrayList<T> sorted = new ArrayList<>();
	private final HashSet<T> visiting = new HashSet<>();

	public void addNode(T node) {
		// add node to graph if it does not exist
		if (!adjacency.containsKey(node))
			adjacency.put(node, null);
	}

	public boolean containsNode(T node) {
		return adjacency.containsKey(node);
	}
	/**
	 * Add a directed edge to the graph
	 */
	public void addEdge(T from, T to) {
		// Both ends must already be added; edges never create nodes implicitly.
		if (!adjacency.containsKey(from) || !adjacency.containsKey(to))
			throw new IllegalArgumentException(
					"All nodes must be present in the graph before being" +
							" added as an edge");

		ArrayList<T> next = adjacency.get(from);
		if (next == null) {
			next = obtainList();
			adjacency.put(from, next);
		}
		// Duplicate edges are not filtered, so the same target can appear twice.
		next.add(to);
	}

	/**
	 * Returns null both for an unknown node and for a node with no outgoing edges.
	 */
	public List getEdges(T node) {
		return adjacency.get(node);
	}

    /**
     * Scans every node's edge list, so the cost grows with the total number of edges; returns null
     * rather than an empty list when nothing points at the node.
     */
    public List getParents(T node) {
        ArrayList<T> parents = null;

        for (int i = 0, count = adjacency.size(); i < count; i++) {
            ArrayList<T> edges = adjacency.valueAt(i);

            if (edges != null && edges.contains(node)) {
                if (parents == null)
                    parents = new ArrayList<>();
                parents.add(adjacency.keyAt(i));
            }
        }


        return parents;
    }

	public boolean hasIncomingEdge(T node) {

		for (int i = 0, count = adjacency.size(); i < count; i++) {
			ArrayList<T> edges = adjacency.valueAt(i);
			if (edges != null && edges.contains(node))
				return true;
		}
		return false;
	}

	/**
	 * Removes all nodes and edges from the graph
	 */
	public void clear() {
		for (int i = 0, count = adjacency.size(); i < count; i++) {
			ArrayList<T> edges = adjacency.valueAt(i);
			if (edges != null)
				releaseList(edges);
		}
		adjacency.clear();
	}

	/**
	 * Perform a topological sort
	 * @return a list containing the sorted elements
	 */
	public ArrayList<T> topologicalSort() {
		// Both buffers are cleared so results from a previous sort do not mark nodes as done or in
		// progress.
		sorted.clear();
		visiting.clear();

		// Perform a DFS from each node in the graph
		for (int i = 0, size = adjacency.size(); i < size; i++)
			visit(adjacency.keyAt(i), sorted, visiting);

		return sorted;
	}

	/**
	 * Depth-first search; a node still in the visiting set when reached again means a back edge,
	 * and the exception reports a cycle. Children are added before their parent, so for edges A->B
	 * the result is [B, A].
	 */
	private void visit(T node, ArrayList<T> sorted, HashSet<T> visited) {
		// If the node is already in the sorted set, return
		if (sorted.contains(node))
			return;

		// Check for cycles
		if (visited.contains(node))
			throw new RuntimeException("This graph contains cyclic" +
					" dependencies");

		// Add the node to the visited set
		visited.add(node);

		// Visit each edge
		ArrayList<T> edges = adjacency.get(node);
		if (edges != null)
			for (int i = 0, count = edges.size(); i < count; i++)
				visit(edges.get(i), sorted, visited);

		// Add the new node to the sorted set only after all of its descendants have been visited
		// Remove the node from the visiting set
		visited.remove(node);
		// Add it to the sorted set
		sorted.add(node);
    }

    private ArrayList<T> obtainList() {
        ArrayList<T> list = listPool.acquire();
        if (list == null)
            return new ArrayList<>();
        return list;
    }

    private void releaseList(ArrayList<T> list) {
        list.clear();
        listPool.release(list);
    }
}
