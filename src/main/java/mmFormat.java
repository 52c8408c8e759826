import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class mmFormat implements ActionListener, KeyListener
{
	mmJFrame mmF;
	PaintPanel PP;
	mmCal mmC;
	mmSheet mmS;
	mmDraw mmD;
	mmToolBars mmT;
	Dimension Dim;
	Font	fBasic;
	FontMetrics fmBasic;
	Font	fTiny;
	FontMetrics fmTiny;
	Font	fBold;
	Font	fBasicB;
	static int 			LEFT_SPACE = 6;
	static int 			TOP_SPACE = 60;
	static int 			LINE_SPACE = 19;
	static int			BOX_ADJ = 14;
	static int 			MyHeight = 142;
	Rectangle	MyRect = new Rectangle();
	Rectangle  ShortInfoRect = new Rectangle();
	int FReady = 0;

	Graphics g;

	JButton		BDelete;
	JButton		BInsert;
	JButton		BModify;

	JButton[]	Butts;
	int			MAX_BUTTONS = 15;
	int			LastButton = 0;

	JList		LB;
	JScrollPane	SP;
	Vector 	V;

	JList FormatsLB;
	JList TypeLB;
	JList JustifyLB;
	JList CurrencyLB;
	JList SeparatorLB;
	JList DecimalsLB;
	JCheckBox InvisibleBox;

	//==============================================================================
	public JButton MakeButton(String title, String tip, String command, Rectangle r)
	{
		JButton b = new JButton(title);
		b.setToolTipText(tip);
		b.setActionCommand(command);
		b.addActionListener(this);
		if (!title.equals("Exit")) b.setBackground(mmT.formats);
		if (command.equals("Put")) b.setBackground(new Color(174,213,255));
		b.setOpaque(true);
		b.setSize(r.width, r.height);
		b.setBounds(r.x, r.y, r.width, r.height);
		b.setMargin(new Insets(0,0,0,0));
		b.setVisible(true);
		PP.add(b);
		Butts[LastButton++] = b;
		return b;
	}

	//==============================================================================
	void ButtonKill(JButton b)
	{
		b.setVisible(false);
		PP.remove(b);
		b = null;
	}

	//==============================================================================
	public void FSetUp(mmJFrame frame)
	{
		mmF = frame;
		mmC = mmF.mmC;
		PP = mmF.PP;
		mmS = mmF.mmS;
		mmD = mmF.mmD;
		mmT = mmF.mmTools;
		MyRect.y = 0;
		MyRect.x = 0;
		MyRect.width = mmD.WindowRect.width;
		MyRect.height = MyHeight;
		mmD.TopOn(MyHeight);
		FReady = 0;
	}

	//==============================================================================
	public void FShutDown()
	{
		InvisibleBox.setVisible(false);
		PP.remove(InvisibleBox);
		InvisibleBox = null;
		int i;
		for (i=0; i<LastButton; i++) ButtonKill(Butts[i]);
		for (i=0; i<LastBox; i++)
		{
			if (SPs[i] != null)
			{
				SPs[i].setVisible(false);
				PP.remove(SPs[i]);
				SPs[i] = null;
			}
			if (LBs[i] != null)
			{
				LBs[i].setVisible(false);
				PP.remove(LBs[i]);
				LBs[i] = null;
			}
		}
		mmD.TopOff();
	}

	//==============================================================================
	boolean 		Invisible = false;
	int				MAX_BOXES = 10;
	int				LastBox = 0;
	JScrollPane[]	SPs;
	JList[] 		LBs;
	int 			FormatSelected;

	//==============================================================================
	void AddBox()
	{
		SPs[LastBox] = SP;
		LBs[LastBox] = LB;
		LastBox++;
	}

	//==============================================================================
	// Returns Swing ListBox with ScrollPane as shadow
	JList MakeListBox(Rectangle r)
	{
		JList 		listb = null;
		JScrollPane spane = null;
		LB = null; SP = null;

		listb = new JList<>(V);
		listb.setSelectedIndex(-1);
		listb.setOpaque(true);
		listb.setFixedCellHeight(fmTiny.getHeight()+2);
		listb.setFont(fTiny);
		listb.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		listb.setLayoutOrientation(JList.VERTICAL);
		listb.setForeground(new Color(25,25,25));
		listb.setBounds(r);
		listb.setVisible(true);

		spane = new JScrollPane();
		spane.setViewportView(listb);
		spane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		spane.setBounds(r);
		spane.setBackground(Color.white);
		spane.setForeground(new Color(25,25,25));

		listb.setVisibleRowCount(20);
		spane.setVisible(true);
		PP.add(spane);
		spane.revalidate();

		LB = listb;
		SP = spane;
		AddBox();
		return listb;
	}

	//==============================================================================
	void MakeTypeList()
	{
		Rectangle r = new Rectangle();
		r.x = 245;
		r.y = 24;
		r.height = 80;
		r.width = 120;

		V = new Vector<>(6);
		V.add(" A Alpha/Text");
		V.add(" 9 Number");
		V.add(" E Exp 10");
		V.add(" D Date");
		TypeLB = MakeListBox(r);
		TypeLB.addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent evt)
			{
				if (TypeLB == null) return;
				int i = TypeLB.getSelectedIndex();
				if (i >= 0) ChangeType(i);
			}
		});
	}

	//==============================================================================
	void MakeJustifyList()
	{
		Rectangle r = new Rectangle();
		r.x = 378;
		r.y = 24;
		r.height = 80;
		r.width = 74;

		V = new Vector<>(6);
		V.add(" < Left");
		V.add(" - Center");
		V.add(" > Right");
		V.add(" + Spans");
		JustifyLB = MakeListBox(r);
	}

	//==============================================================================
	void MakeCurrencyList()
	{
		Rectangle r = new Rectangle();
		r.x = 668;
		r.y = 24;
		r.height = 60;
		r.width = 80;

		V = new Vector<>(10);
		V.add(" None");
		V.add(" $");
		CurrencyLB = MakeListBox(r);
	}

	//==============================================================================
	void MakeSeparatorList()
	{
		Rectangle r = new Rectangle();
		r.x = 580;
		r.y = 24;
		r.height = 60;
		r.width = 73;

		V = new Vector<>(8);
		V.add(" 1000");
		V.add(" 1,000");
		SeparatorLB = MakeListBox(r);
	}

	//==============================================================================
	void MakeDecimalsList()
	{
		Rectangle r = new Rectangle();
		r.x = 465;
		r.y = 24;
		r.height = 80;
		r.width = 100;

		V = new Vector<>(10);
		V.add(" None");
		V.add(" .1 .1");
		V.add(" .2 .22");
		V.add(" .3 .333");
		V.add(" .4 .4444");
		V.add(" .5 .55555");
		DecimalsLB = MakeListBox(r);
	}

	//==============================================================================
	public void gds(int x, int y, String s)
	{
		g.setColor(Color.black);
		g.setFont(fBold);
		g.drawString(s, x, y);
	}

	//==============================================================================
	int CheckFormatSelection()
	{
		int i = FormatsLB.getSelectedIndex();
		FormatSelected = i;
		if (i >= 0) return i;
		mmF.ShowMessageBox("Select format or empty slot first");
		return -1;
	}

	//==============================================================================
	void ClearLists()
	{
		TypeLB.clearSelection();
		TypeLB.setSelectedIndex(-1);
		JustifyLB.clearSelection();
		JustifyLB.setSelectedIndex(-1);
		CurrencyLB.clearSelection();
		CurrencyLB.setSelectedIndex(-1);
		SeparatorLB.clearSelection();
		SeparatorLB.setSelectedIndex(-1);
		DecimalsLB.clearSelection();
		DecimalsLB.setSelectedIndex(-1);
		InvisibleBox.setSelected(false);
		Invisible = false;
	}

	//==============================================================================
	void MakeFormatsList(boolean reload_only)
	{
		int i;
		Rectangle r = new Rectangle();
		String s1, s2;
		form f;

		V = new Vector<>(mmSheet.MAX_FORMATS);
		r.y = 24;
		r.x = LEFT_SPACE;
		r.height = 80;
		r.width = 100;
		for (i=-1; ++i<mmSheet.MAX_FORMATS;)
		{
			s1 = Integer.toString(i+1) + " ";
			f = mmS.forms[i];
			if (f == null)
			{
				s1 += "Unused";
				V.add(s1);
			}
			else
			{
				s2 = mmS.MakeNickname(f);
				s1 += s2;
				V.add(s1);
			}
		}
		if (reload_only)
		{
			FormatsLB.setListData(V);
			FormatsLB.setSelectedIndex(FormatSelected);
			return;
		}
		FormatsLB = MakeListBox(r);

		FormatsLB.addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent evt)
			{
				if (FormatsLB == null) return;
				// picks by mouse and by the arrow keys; a reloaded list has no selection
				if (FormatsLB.getSelectedIndex() < 0) return;
				FormatSelected = evt.getLastIndex();
				Get();
			}
		});
	}

	//==============================================================================
	void MakeCheckbox()
	{
		Rectangle r = new Rectangle();
		r.x = 610;
		r.y = MyRect.height-23;
		r.height = LINE_SPACE-3;
		r.width = 140;
		r.y = LINE_SPACE+4*LINE_SPACE-6;

		InvisibleBox = new JCheckBox("Invisible Ink !");
		InvisibleBox.setFont(fBold);
		InvisibleBox.setBackground(Color.white);
		InvisibleBox.setBounds(r);
		InvisibleBox.setSelected(false);
		InvisibleBox.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				int i = e.getStateChange();
				if (i == ItemEvent.SELECTED) Invisible = true;
				else Invisible = false;
			}
		});
		InvisibleBox.setVisible(true);
		PP.add(InvisibleBox);
	}

	//==============================================================================
	void MakeFormatButtons()
	{
		Rectangle r = new Rectangle();
		//----------------------------------------------
		r.x = 120; r.width = 110; r.y = 24; r.height = LINE_SPACE - 3;
		MakeButton("<< Set / Reset", "Reset to new specifications", "Put", r);
		r.y += LINE_SPACE+2;
		r.y += LINE_SPACE+2;

		//----------------------------------------------
		MakeButton("Move Up", "Move format up on list", "Up", r);
		r.y += LINE_SPACE+2;
		MakeButton("Move Down", "Move format down on list", "Down", r);
		r.y += LINE_SPACE+2;

		//----------------------------------------------
		r.y = MyRect.y + MyRect.height - LINE_SPACE - 8;
		r.height = LINE_SPACE;
		r.x = 378;
		r.width = 187;
		MakeButton("Fill Pre-selected Area", "Fill pre-selected area this format", "Area", r);
		r.x = 245;
		r.width = 120;
		MakeButton("Make Cursor", "Make the cursor this format for clicking and dragging", "Cursor", r);
		r.x = 580;
		r.width = 168;
		MakeButton("Tips", "How to apply and modify formats", "Tips", r);

	}

	//==============================================================================
	void FMakeStuff()
	{
		//------------------------------------------------------------------
		// setup buttons and tables with known spaces
		Butts = new JButton[MAX_BUTTONS];
		LBs = new JList[MAX_BOXES];
		SPs = new JScrollPane[MAX_BOXES];

		//------------------------------------------------------------------
		// make basic fonts now
		fBold = new Font("Dialog", Font.BOLD, 12);
		fBasic = new Font( "Dialog", Font.PLAIN, 14 );
		fBasicB = new Font( "Dialog", Font.BOLD, 14 );
		fTiny = new Font("Monospaced", Font.BOLD, 12 );
		g.setFont(fTiny);
		fmTiny = g.getFontMetrics();
		//-----------------------------------------------------------------

		Rectangle r = new Rectangle();
		r.y = MyRect.y + MyRect.height - LINE_SPACE - 8;
		r.x = LEFT_SPACE;
		r.height = LINE_SPACE;
		r.width = 80;

		MakeFormatsList(false);
		MakeFormatButtons();
		MakeTypeList();
		MakeJustifyList();
		MakeCurrencyList();
		MakeSeparatorList();
		MakeDecimalsList();
		MakeCheckbox();
		PP.repaint();
	}

	//==============================================================================
	public void FPaintInfoLine()
	{
		g = mmD.curG;
		MyRect.width = mmD.WindowRect.width;  // may have changed since last paint

		if (++FReady < 2)
		{
			PP.repaint();
			return;
		}
		if (FReady == 2) FMakeStuff();

		Rectangle r = new Rectangle(MyRect);
		ShortInfoRect = new Rectangle(r);
		ShortInfoRect.height -= LINE_SPACE;
		g.setColor(new Color(255,255,255));
		g.fillRect(0, 0, r.width, r.height);

		// underlay button area
		g.setColor(mmT.formats);
		g.fillRect(r.x, r.height-33, r.width, 30);

		gds(LEFT_SPACE, 16, "Choose Slot:");
		gds(120, 16, "Action:");

		gds(245, 16, "Data Type:");
		gds(378, 16, "Align:");
		gds(465, 16, "Decimals:");
		gds(580, 16, "1000:");
		gds(668, 16, "Money:");

		// display notes at left
		g.setColor(Color.black);
		g.setFont(fBasicB);
		g.drawString("Formats", 22, MyRect.height - 12);
	}

	//==============================================================================
	void ChangeType(int type)
	{
		if (WFM == null) WFM = new form();
		WFM.type = (char) type;
		if ((WFM.type == '\0') || (WFM.type == '\u0003') || (WFM.type == '\u0004'))
		{
			CurrencyLB.setVisible(false);
			SeparatorLB.setVisible(false);
			DecimalsLB.setVisible(false);
			return;
		}
		DecimalsLB.setVisible(true);
		DecimalsLB.ensureIndexIsVisible(WFM.decimals);
		DecimalsLB.revalidate();

		if (WFM.type == '\u0002')
		{
			SeparatorLB.setVisible(false);
			CurrencyLB.setVisible(false);
			DecimalsLB.setVisible(true);
			return;
		}
		CurrencyLB.setVisible(true);
		SeparatorLB.setVisible(true);
		DecimalsLB.setVisible(true);
	}

	form	WFM = null;

	//==============================================================================
	void BoxesForWFM()
	{
		ClearLists();
		if (WFM == null) { WFM = new form(); WFM.type = 0; }
		int i = WFM.type;
		if (i < 0) return;

				TypeLB.setSelectedIndex(WFM.type);
				JustifyLB.setSelectedIndex(WFM.justify);
				if (WFM.invisible == '\u0001') InvisibleBox.setSelected(true);
				else InvisibleBox.setSelected(false);

		if ((WFM.type == '\0') || (WFM.type == '\u0003') || (WFM.type == '\u0004'))
		{
			CurrencyLB.setVisible(false);
			SeparatorLB.setVisible(false);
			DecimalsLB.setVisible(false);
			SeparatorLB.setVisible(false);
			return;
		}

		if (WFM.type == '\u0002')
		{
			DecimalsLB.setVisible(true);
			DecimalsLB.setSelectedIndex(WFM.decimals);
			SeparatorLB.setVisible(false);
			CurrencyLB.setVisible(false);
		}
		else
		{
			CurrencyLB.setVisible(true);
			SeparatorLB.setVisible(true);
			DecimalsLB.setVisible(true);

			if (WFM.type == '\u0001')
			{
				if (WFM.money == '$') CurrencyLB.setSelectedIndex(1);
				else CurrencyLB.setSelectedIndex(0);

				if (WFM.comma) SeparatorLB.setSelectedIndex(1);
				else SeparatorLB.setSelectedIndex(0);

				DecimalsLB.setSelectedIndex(WFM.decimals);
				DecimalsLB.ensureIndexIsVisible(WFM.decimals);
			}
		}
	}

	//==============================================================================
	void Get()
	{
		int i = CheckFormatSelection();
		if (FormatSelected < 0) return;

		ClearLists();
		form f = mmSheet.forms[i];
		if (f == null)
		{
			WFM = null;
			BoxesForWFM();
			return;
		}
		WFM = new form();

		WFM.type = f.type;
		WFM.justify = f.justify;
		WFM.invisible = f.invisible;
		WFM.decimals = f.decimals;
		WFM.money = f.money;
		WFM.comma = f.comma;
		BoxesForWFM();
	}

	//==============================================================================
	void Put(boolean to_max_formats)
	{
		form f = new form();
		if (!to_max_formats)
		{
			CheckFormatSelection();
			if (FormatSelected < 0) return;
		}
		int i = TypeLB.getSelectedIndex();
		if (i < 0) return;
		f.type = (char) i;

		i = JustifyLB.getSelectedIndex();
		if (i < 0) i = 0;
		f.justify = (char) i;

		if (Invisible) f.invisible = '\u0001';
		else f.invisible = '\0';

			f.decimals = DecimalsLB.getSelectedIndex();
			if (f.decimals < 0) f.decimals = 0;

			i = SeparatorLB.getSelectedIndex();
			if (i == 1) f.comma = true;
			else f.comma = false;

			i = CurrencyLB.getSelectedIndex();
			if (i == 1) f.money = '$';
			else f.money = ' ';
		if (!to_max_formats)
		{
			mmSheet.forms[FormatSelected] = f;
			MakeFormatsList(true);
		}
		else mmSheet.forms[mmSheet.MAX_FORMATS] = f;
	}

	//==============================================================================
	void MoveUp()
	{
		CheckFormatSelection();
		if (FormatSelected <= 0) return;
		if (FormatSelected > mmSheet.MAX_FORMATS - 1) return;

		form f = mmSheet.forms[FormatSelected-1];
		mmSheet.forms[FormatSelected-1] = mmSheet.forms[FormatSelected];
		mmSheet.forms[FormatSelected] = f;
		MakeFormatsList(true);
		FormatSelected--;
		FormatsLB.setSelectedIndex(FormatSelected);
		FormatsLB.ensureIndexIsVisible(FormatSelected);
		FormatsLB.revalidate();
	}

	//==============================================================================
	void MoveDown()
	{
		CheckFormatSelection();
		if (FormatSelected < 0) return;
		if (FormatSelected >= mmSheet.MAX_FORMATS - 1) return;

		form f = mmSheet.forms[FormatSelected+1];
		mmSheet.forms[FormatSelected+1] = mmSheet.forms[FormatSelected];
		mmSheet.forms[FormatSelected] = f;
		MakeFormatsList(true);
		FormatSelected++;
		FormatsLB.setSelectedIndex(FormatSelected);
		FormatsLB.ensureIndexIsVisible(FormatSelected);
		FormatsLB.revalidate();
	}

	//==============================================================================
	void Tips()
	{
		mmF.ShowMessageBox("Formats control the presentation of cells. Formats do not change the data\n" +
							"you entered nor do they change the accuracy of calculations. You can make a\n" +
							"list of up to 30 formats. Some of these will appear on the formats tool bar.\n" +
							"The 'More' button will advance to the next batch. It makes sense to keep the\n" +
							"formats you use most often at the top of the list. The Move Up and Move Down\n" +
							"buttons make this easy.\n\n" +
							"To add or revise an existing format, you begin by selecting a slot in the\n" +
							"list. Then you can set the specifics moving left to right across the listboxes.\n" +
							"When finished push the Set / Reset button.\n\n" +
							"To apply formats to cells, you can make a cursor that holds the format\n" +
							"and click or drag it across the corresponding light blue cells where\n" +
							"applicable. You can also pre-select an area of light blue cells with the\n" +
							"Select cursor and fill the entire area with the format specification. This\n" +
							"happens automatically if you pre-select an area and then click a format on\n" +
							"the toolbar. Otherwise, you have to click the Fill Area option." +
		                    "\n\nFormats are represented by an abbreviation which is not hard to figure out.\n" +
		                    "A leading exclamation point designates Invisible Ink which means the cell\n" +
		                    "will not print. The 'Spans' align option means the width of the item will be" +
		                    "\nignored when calculating column widths. During printing, the data will be be" +
		                    "\nprinted left justified from the start of the column as is with no adjustments." +
		                    "\nThis option is typically used for long title lines starting in the first column." +
		                    "\n\nOnly dates in the range from 1/1/70 through 38 (i.e. 2038) should be formatted" +
		                    "\nand used in calculations. Dates should be entered as m/d/yy. See the All Symbols" +
		                    "\nhelper's explanation for Dte and Day to do arithmetic with dates." +
						   "\n\nOn this screen, the eraser will only erase format items and not data. You can" +
						   "\nnot edit the symbol cells on this screen. You can click with a new format to" +
						   "\nreplace the one currently displayed.\n\n");
	}

	//==============================================================================
	public void actionPerformed(ActionEvent ae)
	{
		String s;
		String ac = ae.getActionCommand();
		if (ac == null) return;
		if (ac.length() == 0) return;
		if (ac.equals("Exit"))
		{
			mmF.ShowFormats();
			return;
		}
		if (ac.contains("Get"))
		{
			Get();
			return;
		}
		if (ac.contains("Put"))
		{
			Put(false);
			return;
		}
		if (ac.contains("Up"))
		{
			MoveUp();
			return;
		}
		if (ac.contains("Down"))
		{
			MoveDown();
			return;
		}
		if (ac.contains("Tips"))
		{
			Tips();
			return;
		}
		s = "(" + Integer.toString(mmSheet.MAX_FORMATS);    // put as last format
		Put(true);

		if (ac.contains("Area"))
		{
			if (mmD.SelectArea == false)
			{
				mmF.ShowMessageBox("Select Area First with Select cursor");
				return;
			}
			mmF.FormatSwitch(s);
			return;
		}

		if (ac.contains("Cursor"))
		{
			if (mmD.SelectArea == true)
			{
				mmD.ClearSelections();
				mmF.FormatSwitch(s);
			}
			else mmF.FormatSwitch(s);
			return;
		}
	}

	public void keyTyped(KeyEvent e)
	{
		@SuppressWarnings("unused")
		char c = e.getKeyChar();

	}

	public void keyPressed(KeyEvent e)
	{
	}

	public void keyReleased(KeyEvent e)
	{
	}
}
