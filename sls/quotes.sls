; Quote-list viewer: one row per record of the price dispatcher stand-in.
; Start: java --limit-modules java.se -cp target/classes net.Valnovan.Viewer.Viewer sls/quotes.sls
[Slingshot]
URL = http://127.0.0.1:8000/PRICES
QuoteList = BHP,CBA,RIO,WBC
Fields = Last Change Bid Ask
HighlightTimeout = 800
[Last]
Label = Last
LabelPosition = 60 0
DataBundle = Data
DataRightAlign = true
DataSource = 6
[Change]
Label = Change
LabelPosition = 110 0
DataBundle = Data
DataRightAlign = true
DataSource = 11
[Bid]
Label = Bid
LabelPosition = 160 0
DataBundle = Data
DataRightAlign = true
DataSource = 22
[Ask]
Label = Ask
LabelPosition = 210 0
DataBundle = Data
DataRightAlign = true
DataSource = 25
[Data]
FontName = Dialog 11
