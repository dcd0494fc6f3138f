package com.cm.digger.api.world;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.cm.digger.model.world.Cell;
import com.cm.digger.model.world.Dir;

import java.util.Arrays;
import java.util.List;

import lorvario.util.log.Log;
import lorvario.util.log.LogFactory;

/**
 * world paths finder
 */
public class WorldPathFinder {

	/**
	 * Open or closed set of search nodes. Nodes are listed for scanning and indexed by cell index
	 * for lookup, so every cell index must be below 256.
	 */
	class NodeSet {

		final Array<Node> nodes = new Array<Node>(32);
		final Node[] nodeByCellIndex = new Node[256];

		private NodeSet() {
		}

		public boolean isEmpty() {
			return nodes.size == 0;
		}

		public Node get(Cell cell) {
			assert nodeByCellIndex[cell.index] != null;
			return nodeByCellIndex[cell.index];
		}

		public void remove(Node node) {
			assert nodes.contains(node, true);
			assert nodeByCellIndex[node.cell.index] != null;
			nodes.removeValue(node, true);
		}

		/**
		 * Linear scan for the smallest f. On ties the earlier node wins because the comparison is
		 * strict. Returns null when the set is empty.
		 */
		public Node findLowest() {
			Node lowest = null;
			for (int i = 0; i < nodes.size; i++) {
				lowest = lowest == null ? nodes.get(i) : nodes.get(i).f < lowest.f ? nodes.get(i) : lowest;
			}
			return lowest;
		}

		boolean contains(Cell cell) {
			return nodeByCellIndex[cell.index] != null;
		}

		/**
		 * Returns every node to the shared pool before dropping the references.
		 */
		public void clear() {
			nodePool.free(nodes);
			nodes.clear();
			Arrays.fill(nodeByCellIndex, null);
		}

		public void add(Node node) {
			assert !nodes.contains(node, true);
			nodes.add(node);
			nodeByCellIndex[node.cell.index] = node;
		}

	}

	public class Node {

		// cell for the node
		Cell cell;

		// the g is the movement cost required to reach this cell
		// - communicated to the next node when this cell is the shortest path
		int g;

		// h-score: hypothesis - how expensive we think the cost is to reach the goal
		int h;

		// the f is the total combined score of g and h scores
		int f;

		// the previous node in the A* search
		Node cameFrom;

		protected Node() {
		}

		public void init(Cell cell, Node cameFrom) {
			assert cell != null;
			assert cameFrom == null || cell.isSiblingFor(cameFrom.cell);
			this.cell = cell;
			this.cameFrom = cameFrom;
			// The start node costs nothing. Each step adds cellMoveCost, so g is the step count
			// times the cost.
			g = cameFrom == null ? 0 : cameFrom.g + cellMoveCost;
			h = heuristic(cell, goal);
			f = g + h;
		}

		public void cleanup() {
			cell = null;
			cameFrom = null;
			g = 0;
			h = 0;
			f = 0;
		}

	}

	protected transient Log log = LogFactory.getLog(getClass());

	Cell goal, start;

	int cellMoveCost = 1;

	final NodeSet closed = new NodeSet();

	final NodeSet open = new NodeSet();

	private final com.badlogic.gdx.utils.Pool<Node> nodePool = new com.badlogic.gdx.utils.Pool<Node>() {
		@Override
		protected Node newObject() {
			return createNode();
		}

		protected Node createNode() {
			return new Node();
		};
	};

	/**
	 * A* search from start to goal. closedCell, if given, is closed up front so the path never
	 * enters it. On success the path list is cleared and filled from start to goal inclusive. Both
	 * sets are emptied on every exit.
	 */
	public boolean findPath(Cell start, Cell goal, Cell closedCell, boolean canDig, List<Cell> path) {
		boolean isPathFound = true;
		this.start = start;
		this.goal = goal;
		assert open.isEmpty();
		assert closed.isEmpty();

		Node startNode = createNode(start, null);
		open.add(startNode);

		if (closedCell != null) {
			closed.add(createNode(closedCell, null));
		}

		while (!open.isEmpty()) {
			Node current = open.findLowest();
			if (current.cell == goal) {
				buildPath(current, path);
				reset();
				return isPathFound;
			}
			// move from open to closed
			open.remove(current);
			closed.add(current);

			// Directions are tried from the highest index down. This order decides which of
			// several equal-cost paths is found.
			for (int i = Dir.length() - 1; i >= 0; i--) {
				Dir dir = Dir.valueOf(i);

				Cell cell;

				// canDig picks which sibling lookup is used, so it decides which neighbours can be
				// reached.
				if (canDig) {
					cell = current.cell.findSiblingCell(dir);
				} else {
					cell = current.cell.getOpenSiblingCell(dir);
				}

				if (cell == null || closed.contains(cell)) {
					continue;
				}

				Node neighbor;
				boolean mustUpdate;

				int g = current.g;
				int newG = g + distance(current.cell, cell);

				if (!open.contains(cell)) {
					neighbor = createNode(cell, current);
					open.add(neighbor);
					mustUpdate = true;
				} else {
					neighbor = open.get(cell);
					mustUpdate = newG < neighbor.g ? true : false;
				}

				if (mustUpdate) {
					neighbor.cameFrom = current;
					neighbor.g = newG;
					neighbor.h = heuristic(neighbor.cell, goal);
					neighbor.f = neighbor.g + neighbor.h;
				}
			}

		}
		reset();

		return isPathFound = false;
	}

	private void reset() {
		open.clear();
		closed.clear();
	}

	private Node createNode(Cell cell, Node cameFrom) {
		Node node = nodePool.obtain();
		node.init(cell, cameFrom);
		return node;
	}

	/**
	 * Follows cameFrom from goal back to start, then reverses the list in place. For 5 cells, max
	 * 4 and mid 2 swap pairs (2,2), (1,3) and (0,4). For 4 cells they swap (1,2) and (0,3).
	 */
	private void buildPath(Node goalNode, List<Cell> path) {
		path.clear();
		Node node = goalNode;
		while (node != null) {
			path.add(node.cell);
			node = node.cameFrom;
		}
		int size = path.size();
		int max = size - 1;
		int mid = max / 2;
		for (int i = mid; i >= 0; i--) {
			Cell temp = path.get(i);
			int j = max - i;
			path.set(i, path.get(j));
			path.set(j, temp);
		}

		assert Cell.isValidPath(path);
	}

	// heuristic hypothesis for how close the move gets us to the goal
	// using moves count to the goal
	protected int heuristic(Cell from, Cell goal) {
		// Manhattan distance, for example from (2,3) to (5,1) at cost 1 gives 3 + 2 = 5.
		return distance(from, goal);
	}

	// actual direct distance calculation
	protected int distance(Cell node1, Cell node2) {
		// sum of the absolute coordinate differences, scaled by the move cost
		return cellMoveCost * (Math.abs(node1.x - node2.x) + Math.abs(node1.y - node2.y));
	}

}
