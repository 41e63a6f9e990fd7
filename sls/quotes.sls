; Quote-list viewer: one row per record of the price dispatcher stand-in.
; Start: java --limit-modules java.se -cp target/classes net.Valnovan.Viewer.Viewer sls/quotes.sls
[Slingshot]
URL = http://127.0.0.1:8000/PRICES
QuoteList = BHP,CBA,RIO,WBC
Fields = Last Change Bid Ask Tick
NoChangeImage = sls/same2-15.gif
UpImage = sls/up2-15.gif
DownImage = sls/down2-15.gif
HighlightTimeout = 800
[Last]
Label = Last
LabelPosition = 50 0
DataBundle = Data
DataRightAlign = true
DataSource = 6
[Change]
Label = Change
LabelPosition = 100 0
DataBundle = Data
DataRightAlign = true
DataSource = 11
[Bid]
Label = Bid
LabelPosition = 150 0
DataBundle = Data
DataRightAlign = true
DataSource = 22
[Ask]
Label = Ask
LabelPosition = 200 0
DataBundle = Data
DataRightAlign = true
DataSource = 25
[Tick]
Label = 
LabelPosition = 216 0
DataBundle = Ticks
DataSource = 14
[Ticks]
FontName = Dialog 11
Images = true
[Data]
FontName = Dialog 11
